/*
 * Walks the task screens in order: home, tasks tab, quick-add, the due-time set-up and the
 * reminder option list. Each screen's start is read from the shadow of the screen that launched it
 * and then built by hand, and each result is handed back with receiveResult. After saving, it
 * checks the stored task and the pending jobs. It then inserts two timed tasks straight into the
 * repository and polls the notification manager for them, under ids taken from each task's guid
 * hash code. Every waitFor lambda returns null to mean "not ready yet".
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
import com.evernote.client.BaseAccount;
import com.evernote.client.ReminderService;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.util.ReminderUtil;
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
import org.robolectric.shadows.ShadowNotificationManager;
import start.AppStart;

/** The task editor sets a reminder at the due time; saving stores it and queues the reminder service
 * (TaskReminderRulesTest runs that service to its notification). Two reminders in different minutes
 * ring in turn, the first once. */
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
        // Empties the queue of activities started by the start-up, so that the next
        // getNextStartedActivity below is the quick-add screen.
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        tab.requireView().findViewById(R.id.iv_input_task).performClick();
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("Call mum");

        // the editor's time row: remind at the due time
        input.findViewById(R.id.tv_due_time).performClick();
        // IntentForResult keeps the intent and request code, so the set-up screen's result can
        // later be handed back to the input screen with that same intent.
        IntentForResult toSetUp = AppStart.waitFor(() -> Shadows.shadowOf(input).getNextStartedActivityForResult());
        TaskSetUpActivity setUp = Robolectric.buildActivity(TaskSetUpActivity.class, toSetUp.intent).setup().get();
        setUp.findViewById(R.id.ll_reminder_time).performClick();
        IntentForResult toCheck = AppStart.waitFor(() -> Shadows.shadowOf(setUp).getNextStartedActivityForResult());
        RepeatCheckActivity check = Robolectric.buildActivity(RepeatCheckActivity.class, toCheck.intent).setup().get();
        RadioGroup options = check.findViewById(R.id.radio_group);
        // Clicks the option whose text equals the on-time string; if no option matches, nothing is
        // clicked and the reminder assertions after saving fail.
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton option = (RadioButton) options.getChildAt(i);
            if (check.getString(R.string.task_remind_ontime).contentEquals(option.getText())) option.performClick();
        }
        check.onBackPressed();
        // Robolectric records results but does not deliver them between activities built
        // separately, so each result is passed back here by hand, and again for the input screen
        // below.
        Shadows.shadowOf(setUp).receiveResult(toCheck.intent, Shadows.shadowOf(check).getResultCode(), Shadows.shadowOf(check).getResultIntent());
        setUp.findViewById(R.id.btn_finish).performClick();
        // The set-up screen has to be finishing before its result code and intent are read.
        assertTrue(setUp.isFinishing());
        Shadows.shadowOf(input).receiveResult(toSetUp.intent, Shadows.shadowOf(setUp).getResultCode(), Shadows.shadowOf(setUp).getResultIntent());

        input.findViewById(R.id.iv_save).performClick();
        assertNotNull("input screen closes after saving", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        List<Task> stored = new TaskRepository().getChildTasks("default").blockingFirst();
        // Expects exactly one task in list "default", so the store must hold no task before this
        // test.
        assertEquals(1, stored.size());
        assertTrue("stored with a reminder", stored.get(0).reminderTime > 0);
        // The on-time option is checked as a reminder time equal to the due time.
        assertEquals("reminded at the due time", stored.get(0).dueTime, stored.get(0).reminderTime);

        // saving queues the reminder service's work
        JobScheduler jobs = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean queued = false;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            // Uses |= so that once any pending job targets ReminderService, the flag stays true.
            queued |= job.getService().getClassName().equals(ReminderService.class.getName());
        }
        assertTrue("reminder service queued", queued);

        // two more, a minute apart, from the minute after the editor's (each ring's next scan is in the minute after it)
        long early = (stored.get(0).reminderTime / 60_000 + 1) * 60_000 + 5_000;
        Task first = reminded("Post the letter", early);
        Task second = reminded("Pick up the parcel", early + 60_000);
        // Started only after both inserts, so its scans can find both tasks.
        ReminderUtil.startReminderService();
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // Blocks until the first notification appears or its time plus one minute has passed.
        Notification rung = rings(nm, first);
        assertNotNull("the first rings", rung);
        // its notification left alone, the second rings at its time and the first not again
        assertNotNull("the second rings", rings(nm, second));
        assertTrue("at its time", System.currentTimeMillis() >= second.reminderTime);
        // assertSame needs the very object shown earlier, so posting any Notification again under
        // the first id would fail this check.
        assertSame("the first did not ring again", rung, nm.getNotification(first.guid.hashCode()));
    }

    /** The task's reminder notification, waited for until a minute past its time. */
    private static Notification rings(ShadowNotificationManager nm, Task task) {
        Notification shown = null;
        // Retries waitFor until a notification is found or the clock passes reminderTime + 60 s.
        // It gives null on that timeout.
        while (shown == null && System.currentTimeMillis() < task.reminderTime + 60_000) {
            shown = AppStart.waitFor(() -> nm.getNotification(task.guid.hashCode()));
        }
        return shown;
    }

    private static Task reminded(String title, long at) {
        // The due time and the reminder time are the same instant, with the time included in the
        // due date.
        Task task = Task.newTask().setTitle(title).setTaskListId("default").setDueTime(at)
                .setIncludeTimeInDueTime(true).setReminderType(1).setReminderTime(at).build();
        // insert emits a Boolean, and blockingFirst waits for it; anything but true fails the
        // test.
        assertTrue(new TaskRepository().insert(task).blockingFirst());
        return task;
    }
}
