package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.task.TaskRepository;
import com.evernote.client.BaseAccount;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.obnevio.evertask.R;
import com.obnevio.task.TaskActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/** The tasks tab: add a task from the home input bar (it goes to the inbox, due today), see it in Today, tick it done. */
@RunWith(RobolectricTestRunner.class)
public class TasksJobTest {

    @Test
    public void addTaskThenTickItDone() {
        TaskHomeActivity home = AppStart.taskHome();
        // tasks are kept in the account's database: an account stored by an earlier sign-in
        BaseAccount account = AppStart.signIn("tasker");
        home.findViewById(R.id.tab_task).performClick();
        TaskHomeFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskHomeFragment && f.isVisible()) return (TaskHomeFragment) f;
            }
            return null;
        });
        assertNotNull("tasks tab shown", tab);
        // what the start itself opened (an upsell message) is not this job's
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        // the add control of the tab: the input bar opens the quick-add screen
        AppStart.tap(tab.requireView().findViewById(R.id.iv_input_task));
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
        assertEquals(TaskInputActivity.class.getName(), add.getComponent().getClassName());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("Buy milk");
        AppStart.tap(input, R.id.iv_save);
        assertNotNull("input screen closes after saving", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        ShadowActivity in = Shadows.shadowOf(input);
        assertEquals(Activity.RESULT_OK, in.getResultCode());
        Shadows.shadowOf(home).receiveResult(add, in.getResultCode(), in.getResultIntent());
        AppStart.idle(300);
        assertEquals(home.getString(R.string.task_add_to_list, home.getString(R.string.task_inbox)),
                ShadowToast.getTextOfLatestToast());

        // the Today card on the tab opens the list, which shows the new task open
        RecyclerView cards = tab.requireView().findViewById(R.id.rv_task_list);
        View today = AppStart.waitFor(() -> row(cards, home.getString(R.string.task_today)));
        assertNotNull("Today card", today);
        AppStart.tap(today);
        TaskActivity list = AppStart.started(home, TaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.task_list_rv);
        View task = AppStart.waitFor(() -> row(rows, "Buy milk"));
        assertNotNull("new task in Today", task);
        assertNotNull("under the open header", row(rows, list.getString(R.string.task_today)));
        assertNull("not done yet", row(rows, list.getString(R.string.task_completed)));
        // a touch on the header folds its tasks away, another opens them again
        AppStart.tap(row(rows, list.getString(R.string.task_today)));
        assertNotNull("folded", AppStart.waitFor(() -> row(rows, "Buy milk") == null ? true : null));
        AppStart.tap(row(rows, list.getString(R.string.task_today)));
        task = AppStart.waitFor(() -> row(rows, "Buy milk"));
        assertNotNull("opened again", task);

        // ticking it done takes it out of the open tasks; it shows under the completed header
        task.findViewById(R.id.iv_task_state).performClick();
        AppStart.idle(1000);
        View done = AppStart.waitFor(() -> row(rows, list.getString(R.string.task_completed)));
        assertNotNull("completed header", done);
        assertNull("no open tasks left", row(rows, list.getString(R.string.task_today)));
        assertTrue("task under the completed header",
                rows.indexOfChild(done) < rows.indexOfChild(row(rows, "Buy milk")));
        List<Task> stored = new TaskRepository().getChildTasks("default").blockingFirst();
        assertEquals(1, stored.size());
        assertEquals("Buy milk", stored.get(0).title);
        assertTrue("stored as finished", stored.get(0).isTaskFinished());
    }

    /** The row of {@code list} showing {@code text} in a TextView, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
