/*
 * Stores one task whose reminder comes a day before its due time. It runs the reminder service's
 * work once, directly, and expects a notification within the wait. The task is due tomorrow, so
 * the notification can only come from the reminder time.
 */
package tasks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.task.TaskRepository;
import com.evernote.client.BaseAccount;
import com.evernote.client.ReminderService;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/** Task reminder rules of the reminder service. */
@RunWith(RobolectricTestRunner.class)
public class TaskReminderRulesTest {

    @Test
    public void reminderBeforeTheDueTimeRingsAtTheReminderTime() {
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("tasker");

        // due tomorrow, reminded a day before (type 5): the reminder is due in 20 s, not tomorrow (late
        // enough for the service's scan, 5 s after it starts, whose window begins at its minute)
        long due = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1) + 20_000;
        // The arithmetic gives a reminder time of now + 20_000 ms: (now + 86_400_000 + 20_000) −
        // 86_400_000.
        Task task = Task.newTask().setTitle("Pack bags").setTaskListId("default").setDueTime(due)
                .setIncludeTimeInDueTime(true).setReminderType(5).setReminderTime(due - TimeUnit.DAYS.toMillis(1)).build();
        assertTrue(new TaskRepository().insert(task).blockingFirst());

        ReminderService service = Robolectric.setupService(ReminderService.class);
        // Calls onHandleWork by reflection, with an empty Intent, on the service instance
        // Robolectric created.
        ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class, new Intent()));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Accepts the first notification of any id.
        assertNotNull("notification at the reminder time", AppStart.waitFor(() ->
                Shadows.shadowOf(nm).getAllNotifications().isEmpty() ? null : Shadows.shadowOf(nm).getAllNotifications().get(0)));
    }
}
