package paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.auth.ServiceLevel;
import app.task.TaskRepository;
import app.task.TaskRepository2;
import com.evernote.client.BaseAccount;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.PayWallDialogActivity;
import com.evernote.task.paywall.TaskPayWallHelper;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import io.reactivex.Observable;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/**
 * The task-count limit of a list (a limit the server sets; offline it is -1, no limit): a new task
 * past it is blocked, on the main thread, with the paywall for a free account and the limit
 * dialog for a PLUS account.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWallLimitRulesTest {

    @Test
    public void taskPastListLimitIsBlockedOnTheMainThread() {
        BaseAccount account = AppStart.signIn("limits");
        TaskHomeActivity home = AppStart.taskHome();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }
        TaskList list = TaskList.newTaskList().setTitle("Work").build();
        await(new TaskRepository2().createTask(list));
        await(new TaskRepository().insert(Task.newTask().setTitle("first").setTaskListId(list.guid).build()));

        // Free account, limit 1 as the server would set it: the second task meets the paywall.
        account.featureLimits().basicTaskLimit.setBlocking(1L);
        assertEquals("blocked (answer on the main thread)", Boolean.TRUE, checkNewTask(home, list.guid));
        Intent wall = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        assertEquals(PayWallDialogActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("task_task", wall.getStringExtra("pay_wall_type_offer_code"));

        // PLUS account at its own limit: the plain limit dialog (built on the main thread).
        account.info().setServiceLevel(ServiceLevel.PLUS, true);
        account.featureLimits().plusTaskLimit.setBlocking(1L);
        assertEquals("blocked (answer on the main thread)", Boolean.TRUE, checkNewTask(home, list.guid));
        Dialog limit = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("limit dialog shown", limit);
        assertEquals(home.getString(R.string.dialog_out_of_limit_task_title),
                ((TextView) limit.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** The new-task check's answer, which must come on the main thread. */
    private static Boolean checkNewTask(TaskHomeActivity home, String listGuid) {
        AtomicReference<Boolean> result = new AtomicReference<>();
        TaskPayWallHelper.getInstance().checkNewTaskPayWall(home, listGuid, blocked -> {
            assertEquals("answer on the main thread", Looper.getMainLooper(), Looper.myLooper());
            result.set(blocked);
        });
        return AppStart.waitFor(result::get);
    }

    private static <T> T await(Observable<T> source) {
        AtomicReference<T> result = new AtomicReference<>();
        source.subscribe(result::set);
        return AppStart.waitFor(result::get);
    }
}
