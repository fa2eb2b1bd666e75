/*
 * Runs the first use of the AI task entry in Robolectric from start to finish: online network,
 * tasks tab, task input, the terms dialog, phone binding, then the AI dialog. The typed sentence
 * comes back as three suggested lines, which are all selected and applied. Each step waits for the
 * next fragment, dialog or started activity to appear instead of relying on timing. The test ends
 * by checking that the input closes with RESULT_OK and that the default list's child tasks are
 * exactly the three lines.
 */
package ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.task.TaskRepository;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.task.ai.activity.BindMobileActivity;
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import start.AppStart;

/**
 * AI tasks: from the new-task input a signed-in user taps AI, agrees to the terms, binds a phone
 * (code from the service), and the dialog sends the typed text; the service's lines, all picked
 * and applied, are stored as tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class AiTasksJobTest {

    @Test
    public void requestBecomesTasks() {
        TaskHomeActivity home = AppStart.taskHome();
        AppStart.signIn("planner");
        // the device is online (the binding and the AI dialog ask for a validated internet network)
        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        home.findViewById(R.id.tab_task).performClick();
        // Only a visible TaskHomeFragment is taken, so a fragment that is attached but hidden does
        // not satisfy the wait.
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        assertNotNull("tasks tab shown", tab);
        // Drains activities started so far, so the lookup after the tap below finds the task input
        // itself.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        AppStart.tap(tab.requireView().findViewById(R.id.iv_input_task));
        TaskInputActivity input = AppStart.started(home, TaskInputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("Buy milk, call the bank and water the plants");
        View ai = input.findViewById(R.id.tv_ai);
        // The AI entry's visibility confirms that sign-in enabled it before anything is tapped.
        assertEquals("AI entry shown to a signed-in user", View.VISIBLE, ai.getVisibility());

        // first use: the terms, then (no phone bound yet) the phone binding
        AppStart.tap(ai);
        // Whatever dialog was shown most recently and is still showing is taken as the terms
        // dialog.
        Dialog terms = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("terms dialog", terms);
        ((CheckBox) terms.findViewById(R.id.disclaimer_cb)).setChecked(true);
        // With disclaimer_cb ticked, tapping pdf_ai_experience must lead from input to
        // BindMobileActivity, because no phone is bound yet.
        AppStart.tap(terms.findViewById(R.id.pdf_ai_experience));
        BindMobileActivity bind = AppStart.started(input, BindMobileActivity.class);
        ((EditText) bind.findViewById(R.id.et_input_mobile)).setText("13912345678");
        AppStart.tap(bind, R.id.tv_state_send);
        // The code comes from AppStart; if it is null, the failure message includes tv_tip_error's
        // text, which shows why sending failed.
        String code = AppStart.standInCode("sms");
        assertNotNull("code sent to the phone: " + ((TextView) bind.findViewById(R.id.tv_tip_error)).getText(), code);
        ((EditText) bind.findViewById(R.id.et_input_sms_code)).setText(code);
        AppStart.tap(bind, R.id.tv_bind_mobile);
        // Binding counts as done once the activity finishes; the account must then report the
        // number that was typed.
        assertNotNull("bound, the binding closes", AppStart.waitFor(() -> bind.isFinishing() ? true : null));
        assertEquals("13912345678", AppComponents.accountManager().getAccount().info().getBoundMobile());

        // agreed and bound: the AI dialog opens and sends the typed text
        AppStart.tap(ai);
        TaskAIDialogFragment dialog = AppStart.waitFor(() ->
                (TaskAIDialogFragment) input.getSupportFragmentManager().findFragmentByTag("TaskAIDialogFragment"));
        assertNotNull("AI dialog", dialog);
        // Reads tv_content from each row currently laid out as a child of the list; an empty
        // result returns null so the wait continues until rows appear.
        List<String> lines = AppStart.waitFor(() -> {
            RecyclerView rows = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.rv_list);
            List<String> shown = new ArrayList<>();
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
            }
            return shown.isEmpty() ? null : shown;
        });
        // The three lines must come back in this order, each one a part of the typed sentence.
        assertEquals(List.of("Buy milk", "call the bank", "water the plants"), lines);
        ViewGroup root = (ViewGroup) dialog.requireView();
        // Every row is selected before applying, so all three lines are turned into tasks.
        AppStart.tap(root.findViewById(R.id.btn_select_all));
        AppStart.tap(root.findViewById(R.id.btn_apply));

        assertNotNull("tasks made, the input closes", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        List<String> stored = new ArrayList<>();
        // blockingFirst takes the first emission of the default list's child tasks and collects
        // their titles.
        for (Task t : new TaskRepository().getChildTasks("default").blockingFirst()) {
            stored.add(t.title);
        }
        // Size 3 with all three distinct lines present means exactly those titles were stored; the
        // collected titles become the failure message.
        assertTrue(stored.toString(), stored.containsAll(lines) && stored.size() == 3);
    }
}
