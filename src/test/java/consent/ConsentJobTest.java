/*
 * Runs the launcher from first start through a refusal and a later acceptance in one test. A
 * single loopback server counts every request that reaches it, which shows what left the app in
 * each phase. The splash, its first consent dialog and one OkHttp client built before any choice
 * is made carry through every phase, so the same client is seen first blocked and then let
 * through. The order matters: the terms link is tapped while the first dialog still shows, the
 * refusal comes before the mask tap, and the acceptance comes before the checks that requests
 * pass.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import com.evernote.AppPreferences2;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.HomeActivity;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyActivity;
import com.obnevio.privacy.PrivacyPolicyManager;
import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import net.HttpClientFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * The launcher's privacy consent: its privacy-terms link shows the terms (offline: the copy the app
 * carries); refused once, the splash stays up behind a mask, the task home
 * does not open, the app is not set up and no request leaves the app (neither through the app's
 * HTTP clients nor through java.net.URL); tapping the mask asks again, and consent given then is
 * stored, sets the app up, opens the task home and lets requests out.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentJobTest {

    @Test
    public void refusedConsentKeepsAppClosedAndOfflineUntilAccepted() throws Exception {
        // a local server standing in for any host the app would call: it counts what reaches it
        AtomicInteger served = new AtomicInteger();
        // Port 0 on the loopback address lets the system pick a free port, which is read back when
        // the URL is built, so the test never clashes with another listener.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context handles every path, so any request the app lets out is counted whatever
        // path it uses.
        server.createContext("/", exchange -> {
            served.incrementAndGet();
            // A length of -1 sends the 204 with no body; after consent both clients expect exactly
            // this status.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
        try {
            HomeActivity splash = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Dialog first = AppStart.waitFor(ShadowDialog::getLatestDialog);
            assertNotNull("privacy consent dialog", first);
            // The client is built while consent is still open, so this one instance is later seen
            // both refused and let through.
            OkHttpClient client = HttpClientFactory.createDefaultClient();

            // offline, the dialog's "Privacy Terms" link shows the privacy text that the app carries
            ConnectivityManager network = splash.getSystemService(ConnectivityManager.class);
            // The current network is saved and put back right after the tap, so only the link tap
            // itself runs offline.
            NetworkInfo online = network.getActiveNetworkInfo();
            Shadows.shadowOf(network).setActiveNetworkInfo(null);
            TextView content = first.findViewById(R.id.privacy_dialog_content);
            Spanned text = (Spanned) content.getText();
            // Asking for spans over the one character where the phrase starts picks the clickable
            // span laid over the link text; index 0 relies on that span being there.
            int at = text.toString().indexOf("Privacy Terms");
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
            Shadows.shadowOf(network).setActiveNetworkInfo(online);
            PrivacyActivity terms = AppStart.started(splash, PrivacyActivity.class);
            TextView termsText = terms.findViewById(R.id.privacy_content);
            // The terms text may fill in after the screen starts, so the lambda yields null until
            // the view has content.
            assertNotNull(AppStart.waitFor(() -> termsText.length() > 0 ? termsText.getText() : null));
            assertTrue(termsText.getText().toString().startsWith("Privacy Policy"));
            terms.finish();

            first.findViewById(R.id.privacy_dialog_refuse).performClick();
            // The refusal's effects are checked only after the app has had 1500 ms of idle time.
            AppStart.idle(1500);
            assertFalse(first.isShowing());
            View mask = splash.findViewById(R.id.privacy_policy_mask);
            assertEquals("the mask over the splash asks again", View.VISIBLE, mask.getVisibility());
            assertFalse(splash.isFinishing());
            // A null next started activity means the splash started nothing on refusal.
            assertNull("no task home", Shadows.shadowOf(splash).getNextStartedActivity());
            assertFalse(PrivacyPolicyManager.isAgreed());
            // A version_code entry in the app preferences serves as the sign that setup ran:
            // absent while consent is refused, present once it is given.
            assertFalse("app not set up", AppPreferences2.getAppPreferences(splash).contains("version_code"));
            // The call must throw; reaching fail means the client sent the request, and the
            // message check ties the failure to the consent guard rather than a network error.
            try (Response ignored = client.newCall(new Request.Builder().url(url).build()).execute()) {
                fail("request went out without consent");
            } catch (Exception refused) {
                assertEquals("Not agree privacy.", refused.getMessage());
            }
            assertNull("URL connections are held back", new URL(url).openConnection());
            // Zero hits shows that neither path reached the server.
            assertEquals(0, served.get());

            mask.performClick();
            Dialog second = ShadowDialog.getLatestDialog();
            // Tapping the mask must build a fresh dialog; assertNotSame rules out the refused
            // dialog being shown again.
            assertNotSame(first, second);
            assertTrue(second.isShowing());
            assertEquals(View.GONE, mask.getVisibility());
            second.findViewById(R.id.privacy_dialog_agree).performClick();

            // Agreeing on the second dialog must start the task home and finish the splash.
            TaskHomeActivity home = AppStart.started(splash, TaskHomeActivity.class);
            assertFalse(home.isFinishing());
            assertTrue(splash.isFinishing());
            assertTrue(PrivacyPolicyManager.isAgreed());
            assertTrue("app set up", AppPreferences2.getAppPreferences(splash).contains("version_code"));
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(204, response.code());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(204, connection.getResponseCode());
            // Two hits, one from the OkHttp call and one from the URL connection, both after
            // consent and none before it.
            assertEquals(2, served.get());
        } finally {
            // Stopping with a delay of 0 frees the port at once, even when an assertion above
            // failed.
            server.stop(0);
        }
    }
}
