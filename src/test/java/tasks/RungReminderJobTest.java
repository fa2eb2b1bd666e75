package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import app.task.TaskRepository;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.client.ReminderService;
import com.evernote.task.model.Task;
import com.evernote.task.ui.TaskReminderBroadcastReceiver;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.task.ui.activity.TaskReminderActivity;
import com.obnevio.evertask.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/**
 * A rung task reminder answered by the user: its notification's tap opens the task's details, its
 * Done action finishes the task and its "Delay 1 hour" moves the reminder an hour on, where the
 * reminder service arms it; the reminder screen (opened through its receiver) snoozes the reminder
 * an hour and its Done row finishes the task.
 */
@RunWith(RobolectricTestRunner.class)
public class RungReminderJobTest {

    @Test
    public void rungReminderIsAnsweredFromItsNotificationAndItsScreen() throws Exception {
        AppStart.taskHome();
        AppStart.signIn("answerer");
        Application app = RuntimeEnvironment.getApplication();

        // two tasks reminded in 10 s (after the service's scan, 5 s after it starts): both ring
        long at = System.currentTimeMillis() + 10_000;
        Task open = task("Open me", at);
        Task done = task("Done from the shade", at);
        ReminderService service = Robolectric.setupService(ReminderService.class);
        ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class, new Intent()));
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification first = AppStart.waitFor(() -> nm.getNotification(open.guid.hashCode()));
        Notification second = AppStart.waitFor(() -> nm.getNotification(done.guid.hashCode()));
        assertNotNull("both reminders rang", second);

        // its tap opens the task's details
        first.contentIntent.send();
        Intent detail = started(app, TaskDetailActivity.class);
        assertEquals(open.guid, detail.getStringExtra("extra_task_guid"));

        // the other's Done action finishes its task
        assertEquals(app.getString(R.string.done), second.actions[0].title.toString());
        second.actions[0].actionIntent.send();
        assertNotNull("finished from the notification", AppStart.waitFor(() -> stored(done).isTaskFinished() ? true : null));

        // the first's "Delay 1 hour" moves its reminder an hour on, and the reminder service rings it then
        assertEquals(app.getString(R.string.reminder_notification_delay_one_hour), first.actions[1].title.toString());
        first.actions[1].actionIntent.send();
        assertNotNull("delayed an hour", AppStart.waitFor(() -> stored(open).reminderTime == at + 3_600_000 ? true : null));
        assertNotNull("armed for it an hour on", AppStart.waitFor(() -> {
            for (JobRequest r : JobManager.instance().getAllJobRequestsForTag("ReminderService")) {
                String[] guids = r.getExtras().getStringArray("EXTRA_REMINDER_NOTE_GUIDS");
                long in = ReflectionHelpers.getField(r, "startMs");
                if (guids != null && Arrays.asList(guids).contains(open.guid) && in > 3_500_000) return true;
            }
            return null;
        }));

        // the reminder screen: Snooze, 1 hour moves the reminder another hour on
        TaskReminderActivity screen = reminderScreen(app, open);
        AppStart.tap(screen, R.id.ll_task_reminder_delay);
        TextView oneHour = screen.findViewById(R.id.tv_delay_one_hour);
        AppStart.waitFor(() -> oneHour.getHeight() > 0 ? true : null);
        AppStart.tap(oneHour);
        assertTrue(screen.isFinishing());
        assertNotNull("snoozed an hour", AppStart.waitFor(() -> stored(open).reminderTime == at + 7_200_000 ? true : null));

        // opened again, its Done row finishes the task
        TaskReminderActivity again = reminderScreen(app, open);
        AppStart.tap(again, R.id.ll_task_reminder_done);
        assertNotNull("finished from the screen", AppStart.waitFor(() -> stored(open).isTaskFinished() ? true : null));
    }

    private static Task task(String title, long reminderTime) {
        Task task = Task.newTask().setTitle(title).setTaskListId("default").setDueTime(reminderTime)
                .setIncludeTimeInDueTime(true).setReminderType(1).setReminderTime(reminderTime).build();
        assertTrue(new TaskRepository().insert(task).blockingFirst());
        return task;
    }

    /** The reminder screen that the task's reminder broadcast opens, once it shows the task. */
    private static TaskReminderActivity reminderScreen(Application app, Task task) {
        app.sendBroadcast(new Intent(app, TaskReminderBroadcastReceiver.class).putExtra("task_guid", task.guid));
        TaskReminderActivity screen = Robolectric.buildActivity(TaskReminderActivity.class, started(app, TaskReminderActivity.class)).setup().get();
        TextView title = screen.findViewById(R.id.tv_task_title);
        assertNotNull("shows the task", AppStart.waitFor(() -> task.title.contentEquals(title.getText()) ? true : null));
        return screen;
    }

    /** The next activity started for {@code type} (others started before it are passed over). */
    private static Intent started(Application app, Class<?> type) {
        Intent intent = AppStart.waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        assertNotNull(type.getSimpleName() + " started", intent);
        return intent;
    }

    private static Task stored(Task task) {
        for (Task t : new TaskRepository().getChildTasks("default").blockingFirst()) {
            if (t.guid.equals(task.guid)) return t;
        }
        return null;
    }
}
