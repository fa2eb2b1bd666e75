/*
 * Drives the app in Robolectric from the task home to the AI dialog and checks the per-account
 * request count. The network is made online and validated, the terms are agreed and a phone is
 * bound, so tapping the AI entry opens the dialog directly. Each loop pass waits for the answer
 * list to have rows and for the remaining-count text to match LIMIT minus the passes so far. One
 * send beyond LIMIT must show the unavailable message without starting the loading indicator.
 */
package ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.PhoneNumberInfo;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.obnevio.evertask.R;
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment;
import com.obnevio.task.ai.utils.AiPolicyUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import start.AppStart;

/** The AI counter: once the service's request limit is used up, the AI dialog sends no more. */
@RunWith(RobolectricTestRunner.class)
public class AiRulesTest {

    /** Requests an account may make (the service's limit, as the stand-in keeps it). */
    private static final int LIMIT = 10;

    @Test
    public void usedUpCounterSendsNoMore() {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("counted");
        // Gives the active network both the internet and the validated capabilities, so the device
        // counts as online.
        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // terms agreed and a phone bound, as the AI tasks job does them
        AiPolicyUtils.INSTANCE.setAgreed(home, true);
        PhoneNumberInfo phone = new PhoneNumberInfo();
        phone.setPhoneNumber("13912345670");
        account.info().setBoundMobile(phone);

        home.findViewById(R.id.tab_task).performClick();
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        // Empties the queue of activities started so far, so that the started-activity lookup
        // after the next tap sees only what that tap opened.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        AppStart.tap(tab.requireView().findViewById(R.id.iv_input_task));
        TaskInputActivity input = AppStart.started(home, TaskInputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("Plan the trip");
        AppStart.tap(input, R.id.tv_ai);
        TaskAIDialogFragment dialog = AppStart.waitFor(() ->
                (TaskAIDialogFragment) input.getSupportFragmentManager().findFragmentByTag("TaskAIDialogFragment"));
        assertNotNull("AI dialog", dialog);
        RecyclerView rows = AppStart.waitFor(() -> dialog.getView() == null ? null : dialog.getView().findViewById(R.id.rv_list));
        View page = (View) rows.getParent();
        TextView left = dialog.requireView().findViewById(R.id.tv_remaining);

        // the first request goes out with the dialog; the rest are sent from the page
        for (int i = 1; i <= LIMIT; i++) {
            // Opening the dialog already sent request 1, so the enter button is tapped only from
            // pass 2 on.
            if (i > 1) {
                AppStart.tap(page.findViewById(R.id.iv_enter));
            }
            String remaining = home.getString(R.string.task_ai_free_times_str, String.valueOf(LIMIT - i));
            // The condition yields null rather than false while unmet, and a null result from
            // waitFor fails the assertion with the pass number.
            assertNotNull("answer " + i, AppStart.waitFor(() -> rows.getAdapter().getItemCount() > 0
                    && remaining.contentEquals(left.getText()) ? true : null));
        }
        // Request LIMIT + 1: the error text must equal task_ai_unavailable and iv_loading must
        // stay GONE, showing that no request went out.
        AppStart.tap(page.findViewById(R.id.iv_enter));
        assertEquals(home.getString(R.string.task_ai_unavailable), ((TextView) page.findViewById(R.id.tv_error)).getText().toString());
        assertEquals("nothing sent", View.GONE, page.findViewById(R.id.iv_loading).getVisibility());
    }
}
