package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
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
import java.util.ArrayList;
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
import org.robolectric.util.ReflectionHelpers;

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
        // a start after an earlier one (with an account) may show a message before the task home
        Intent next = waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(home).getNextStartedActivity()) != null; ) {
                if (TaskHomeActivity.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        assertNotNull("task home started after consent", next);
        TaskHomeActivity taskHome = Robolectric.buildActivity(TaskHomeActivity.class, next).setup().get();
        idle(500);
        return taskHome;
    }

    /** The password of the users that {@link #signIn} signs up. */
    public static final String PASSWORD = "secret-1";

    /**
     * Signs in through the program's own sign-in (its account service, against the stand-in) as
     * {@code username}@example.com, signing the user up first; returns the account that the
     * sign-in activated. Before any start the program is started once (consent accepted): the
     * program sends nothing before consent.
     */
    public static BaseAccount signIn(String username) {
        signUp(username);
        return logIn(username);
    }

    /** Signs {@code username}@example.com up through the account service (see {@link #signIn}). */
    public static void signUp(String username) {
        if (!PrivacyPolicyManager.isAgreed()) {
            taskHome();
        }
        serve(new Intent(ACTION + "ACTION_GET_BOOTSTRAP_INFO"), "ACTION_GET_BOOTSTRAP_INFO_RESULT");
        Intent urls = serve(new Intent(ACTION + "GET_REGISTRATION_URLS"), "GET_REGISTRATION_URLS_RESULT");
        serve(new Intent(ACTION + "REGISTER").putExtra("register_url", urls.getStringExtra("register_url"))
                .putExtra("email", username + "@example.com").putExtra("password", PASSWORD), "REGISTER_RESULT");
    }

    /** Logs in as {@code username}@example.com, signed up before; returns the account activated. */
    public static BaseAccount logIn(String username) {
        serve(new Intent(ACTION + "LOG_IN").putExtra("username", username + "@example.com").putExtra("password", PASSWORD), "LOGIN_RESULT");
        return AppComponents.accountManager().getActiveAccount();
    }

    /**
     * The account's default notebook once a sync brought it from the service (the notes link
     * starts one; a test that opens no notes home starts it); fails when none comes.
     */
    public static String defaultNotebook(BaseAccount account) {
        String guid = waitFor(() -> TextUtils.isEmpty(account.info().getDefaultNotebook()) ? null : account.info().getDefaultNotebook());
        assertNotNull("the first sync leaves the account its default notebook", guid);
        return guid;
    }

    /** {@link #signIn(String)} in the form the screen check (../shared/open-screens) calls; the service gives the user id. */
    public static BaseAccount signIn(int userId, String username) {
        return signIn(username);
    }

    private static final String ACTION = "com.obnevio.action.";

    /** Queues the work for the account service and waits for its result broadcast. */
    private static Intent serve(Intent work, String resultAction) {
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int before = sent.size();
        EvernoteJobIntentService.enqueueWork(EvernoteService.class, work);
        Intent result = waitFor(() -> {
            for (int i = before; i < sent.size(); i++) {
                if ((ACTION + resultAction).equals(sent.get(i).getAction())) {
                    return sent.get(i);
                }
            }
            return null;
        });
        assertNotNull(resultAction, result);
        assertEquals(resultAction + ": " + result.getStringExtra("error"), 1, result.getIntExtra("status", 0));
        return result;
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
                        "--add-opens", "jdk.httpserver/sun.net.httpserver=ALL-UNNAMED", // its WebSocket end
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
                // the remote config's fixed host (ConfigManager.getServerUrl) reaches the stand-in through
                // the JVM's proxy setting: its proxy tunnels that host only (localhost stays direct)
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", props.getProperty("proxyPort"));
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

    /**
     * Taps {@code view} as a finger does: a touch at its middle sent to its window, where the view
     * laid out there takes it (a view with no size, hidden or covered by another does not).
     */
    public static void tap(View view) {
        press(view, 0);
    }

    /** Holds a finger on {@code view}'s middle past the long-press timeout; see {@link #tap(View)}. */
    public static void longPress(View view) {
        press(view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void press(View view, long held) {
        assertNotNull("the view to tap", view);
        assertTrue("shown, with room to be tapped", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (held > 0) {
            ShadowLooper.idleMainLooper(held, TimeUnit.MILLISECONDS);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + held + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(); // the click that the touch posted
    }

    /** A finger on view's top drags up by dy px (touches sent to its window). */
    public static void dragUp(View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 20;
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 5, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - dy, 0));
        idle(500);
    }

    /**
     * Taps {@code view} once the screen is scrolled (or its pager swiped) to it, as a finger does
     * first for a view below the fold; see {@link #tap(View)}.
     */
    public static void scrollToAndTap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        tap(view);
    }

    /** Taps the view {@code id} of {@code screen}; see {@link #tap(View)}. */
    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /**
     * Chooses the item titled {@code title} of the menu that {@code toolbar} shows, as a user does:
     * a touch on its button in the toolbar, or on the toolbar's overflow button and then on its row
     * in the list that opens (scrolled to it first when it is below the list's fold).
     */
    public static void menuItem(Toolbar toolbar, String title) {
        ActionMenuView bar = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                bar = (ActionMenuView) toolbar.getChildAt(i);
            }
        }
        assertNotNull("the toolbar shows a menu", bar);
        View overflow = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            if (button instanceof TextView && title.contentEquals(((TextView) button).getText())) {
                tap(button);
                return;
            }
            if (!(button instanceof TextView)) {
                overflow = button;
            }
        }
        tap(overflow);
        ListView list = waitFor(() -> {
            List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            ListView shown = find(windows.get(windows.size() - 1), ListView.class);
            return shown != null && shown.getChildCount() > 0 ? shown : null;
        });
        assertNotNull("the overflow menu opens", list);
        for (int position = 0; position < list.getCount(); position++) {
            MenuItem item = (MenuItem) list.getItemAtPosition(position);
            if (title.contentEquals(item.getTitle())) {
                int at = position;
                list.setSelection(at);
                View row = waitFor(() -> list.getChildAt(at - list.getFirstVisiblePosition()));
                tap(row);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The title that the screen's toolbar shows: its one shown text, its menu's buttons aside. */
    public static String toolbarTitle(Activity screen) {
        List<String> shown = new ArrayList<>();
        texts(find(screen.getWindow().getDecorView(), Toolbar.class), shown);
        assertEquals("one title shown: " + shown, 1, shown.size());
        return shown.get(0);
    }

    private static void texts(View view, List<String> shown) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            shown.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ActionMenuView) && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    /** Taps the back arrow of the screen's toolbar; see {@link #tap(View)}. */
    public static void tapBack(Activity screen) {
        Toolbar toolbar = find(screen.getWindow().getDecorView(), Toolbar.class);
        View arrow = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            arrow = child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon() ? child : arrow;
        }
        tap(arrow);
    }

    /** The first view of that type in the tree under {@code view}, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The notes home opens with a prompt laid over its window that points at its menu button and
     * takes the first touch; a tap on that button closes it, as a user does first.
     */
    public static void closePrompt(Activity notes) {
        android.view.ViewGroup window = (android.view.ViewGroup) notes.getWindow().getDecorView();
        View prompt = window.getChildAt(window.getChildCount() - 1);
        tap(notes, R.id.maintab_menu);
        assertNotNull("the prompt closes", waitFor(() -> prompt.getParent() == null ? true : null));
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
