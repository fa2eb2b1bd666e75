package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.fragment.app.Fragment;
import app.task.TaskRepository;
import com.evernote.client.BaseAccount;
import com.evernote.client.ReminderService;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.obnevio.evertask.R;
import com.obnevio.task.task.RepeatCheckActivity;
import com.obnevio.task.task.TaskSetUpActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import start.AppStart;

/** The task editor sets a reminder at the due time; saving stores it and queues the reminder service
 * (TaskReminderRulesTest runs that service to its notification). */
@RunWith(RobolectricTestRunner.class)
public class TaskReminderJobTest {

    @Test
    public void reminderSetInEditorIsStoredAndQueued() {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("tasker");
        home.findViewById(R.id.tab_task).performClick();
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        tab.requireView().findViewById(R.id.iv_input_task).performClick();
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("Call mum");

        // the editor's time row: remind at the due time
        input.findViewById(R.id.tv_due_time).performClick();
        IntentForResult toSetUp = AppStart.waitFor(() -> Shadows.shadowOf(input).getNextStartedActivityForResult());
        TaskSetUpActivity setUp = Robolectric.buildActivity(TaskSetUpActivity.class, toSetUp.intent).setup().get();
        setUp.findViewById(R.id.ll_reminder_time).performClick();
        IntentForResult toCheck = AppStart.waitFor(() -> Shadows.shadowOf(setUp).getNextStartedActivityForResult());
        RepeatCheckActivity check = Robolectric.buildActivity(RepeatCheckActivity.class, toCheck.intent).setup().get();
        RadioGroup options = check.findViewById(R.id.radio_group);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton option = (RadioButton) options.getChildAt(i);
            if (check.getString(R.string.task_remind_ontime).contentEquals(option.getText())) option.performClick();
        }
        check.onBackPressed();
        Shadows.shadowOf(setUp).receiveResult(toCheck.intent, Shadows.shadowOf(check).getResultCode(), Shadows.shadowOf(check).getResultIntent());
        setUp.findViewById(R.id.btn_finish).performClick();
        assertTrue(setUp.isFinishing());
        Shadows.shadowOf(input).receiveResult(toSetUp.intent, Shadows.shadowOf(setUp).getResultCode(), Shadows.shadowOf(setUp).getResultIntent());

        input.findViewById(R.id.iv_save).performClick();
        assertNotNull("input screen closes after saving", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        List<Task> stored = new TaskRepository().getChildTasks("default").blockingFirst();
        assertEquals(1, stored.size());
        assertTrue("stored with a reminder", stored.get(0).reminderTime > 0);
        assertEquals("reminded at the due time", stored.get(0).dueTime, stored.get(0).reminderTime);

        // saving queues the reminder service's work
        JobScheduler jobs = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean queued = false;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            queued |= job.getService().getClassName().equals(ReminderService.class.getName());
        }
        assertTrue("reminder service queued", queued);
    }
}
