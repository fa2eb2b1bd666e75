package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyPolicyManager;
import com.evernote.ui.TestPreferenceActivity;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: runs the program from its launcher as a user does (privacy consent accepted) and
 * waits for work that the program hands to background threads. One start per test class: each
 * class runs in its own JVM (pom.xml), as the start sets process-wide state.
 */
public final class AppStart {

    private static final List<String> STAND_IN_OUTPUT = new CopyOnWriteArrayList<>();

    private AppStart() {}

    /** Launcher, consent accepted; returns the five-tab task home that the launcher opens. */
    public static TaskHomeActivity taskHome() {
        standIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        if (!PrivacyPolicyManager.isAgreed()) {
            Dialog consent = waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() ? d : null;
            });
            assertNotNull("privacy consent dialog", consent);
            consent.findViewById(R.id.privacy_dialog_agree).performClick();
        }
        Intent next = waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        assertNotNull("activity started after consent", next);
        assertEquals(TaskHomeActivity.class.getName(), next.getComponent().getClassName());
        TaskHomeActivity taskHome = Robolectric.buildActivity(TaskHomeActivity.class, next).setup().get();
        idle(500);
        return taskHome;
    }

    /**
     * Stores and activates an account as a sign-in leaves it (user id, name, token): sign-in needs
     * the service, and without an account the program stores nothing.
     */
    public static BaseAccount signIn(int userId, String username) {
        AccountManager accounts = AppComponents.accountManager();
        BaseAccount account = accounts.createAccount(userId);
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account));
        account.info().setUsername(username, true);
        account.info().setAuthToken("token", true);
        return account;
    }

    /**
     * The services stand-in (stubs/standin), started once per JVM and ended at its exit, trusted
     * by this JVM; the program is pointed at it through its bootstrap file. Returns its host.
     */
    public static synchronized String standIn() {
        String host = System.getProperty("standin.host");
        try {
            if (host == null) {
                File dir = Files.createTempDirectory("standin").toFile();
                Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                        "-cp", System.getProperty("java.class.path"), "standin.StandInService", dir.getPath())
                        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                Thread reader = new Thread(() -> {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        for (String line; (line = in.readLine()) != null; ) {
                            System.out.println(line);
                            STAND_IN_OUTPUT.add(line);
                        }
                    } catch (IOException ignored) {
                        // the stand-in ended
                    }
                });
                reader.setDaemon(true);
                reader.start();
                File ready = new File(dir, "standin.properties");
                for (int i = 0; i < 1200 && !ready.exists() && process.isAlive(); i++) {
                    Thread.sleep(50);
                }
                Properties props = new Properties();
                try (FileInputStream in = new FileInputStream(ready)) {
                    props.load(in);
                }
                System.setProperty("javax.net.ssl.trustStore", props.getProperty("truststore"));
                System.setProperty("javax.net.ssl.trustStorePassword", props.getProperty("truststorePassword"));
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                host = props.getProperty("host");
                System.setProperty("standin.host", host);
            }
            File bootstrap = TestPreferenceActivity.getBootstrapFile(RuntimeEnvironment.getApplication());
            Files.write(bootstrap.toPath(), ("{\"intl\":\"" + host + "\",\"china\":\"" + host + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in service did not start", e);
        }
        return host;
    }

    /** The last code that the stand-in printed for purpose (e.g. "reset"), waiting for it. */
    public static String standInCode(String purpose) {
        return waitFor(() -> {
            String code = null;
            for (String line : STAND_IN_OUTPUT) {
                if (line.startsWith("standin: " + purpose + " code for ")) {
                    code = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
            return code;
        });
    }

    /** The activity that {@code from} started last, created and resumed. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = waitFor(() -> Shadows.shadowOf(from).getNextStartedActivity());
        assertNotNull(type.getSimpleName() + " started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper for about {@code ms} of real time, so background threads can post. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep();
        }
    }

    /**
     * Runs the main looper until {@code value} gives non-null; gives up after about a minute of
     * real time (a bound for a failing run, not a wait: a busy machine can be slow).
     */
    public static <T> T waitFor(Supplier<T> value) {
        T result = value.get();
        for (int i = 0; i < 600 && result == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep();
            result = value.get();
        }
        return result;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
