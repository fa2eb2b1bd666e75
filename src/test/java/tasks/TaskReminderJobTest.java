package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.fragment.app.Fragment;
import app.task.TaskRepository;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.ReminderService;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.task.task.RepeatCheckActivity;
import com.obnevio.task.task.TaskSetUpActivity;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/** The task editor sets a reminder at the due time; the reminder service posts its notification. */
@RunWith(RobolectricTestRunner.class)
public class TaskReminderJobTest {

    @Test
    public void reminderSetInEditorPostsNotification() {
        TaskHomeActivity home = AppStart.taskHome();
        AccountManager accounts = AppComponents.accountManager();
        BaseAccount account = accounts.createAccount(4713);
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account));
        account.info().setUsername("tasker", true);
        account.info().setAuthToken("token", true);
        home.findViewById(R.id.tab_task).performClick();
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        // the due time is now and the reminder scan looks from the start of the current minute:
        // the flow up to the scan (about 10 s) stays inside one minute
        while (Calendar.getInstance().get(Calendar.SECOND) > 40) AppStart.idle(1000);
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

        // saving queued the reminder service's work; the system runs it (an empty intent, as queued)
        JobScheduler jobs = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean queued = false;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            queued |= job.getService().getClassName().equals(ReminderService.class.getName());
        }
        assertTrue("reminder service queued", queued);
        ReminderService service = Robolectric.setupService(ReminderService.class);
        ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class, new Intent()));
        // its scan runs 5 s later and sets the alarm for the due reminder, which posts the notification
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        AppStart.idle(5000);
        Notification shown = AppStart.waitFor(() ->
                Shadows.shadowOf(nm).getAllNotifications().isEmpty() ? null : Shadows.shadowOf(nm).getAllNotifications().get(0));
        assertNotNull("reminder notification", shown);
        assertEquals("Call mum", Shadows.shadowOf(shown).getContentTitle().toString());
    }
}
