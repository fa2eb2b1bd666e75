package matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.auth.ServiceLevel;
import app.task.TaskRepository;
import com.evernote.client.BaseAccount;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.task.TaskActivity;
import com.obnevio.task.matrix.MatrixFragment;
import me.drakeet.multitype.MultiTypeAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/**
 * The matrix tab, showing unfinished tasks: a task added from the high-priority quadrant is stored
 * with that priority and shows in the quadrant (its page and the tab); checking it off takes it out.
 * A quadrant's own list scrolls under a finger.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixJobTest {

    private static final String TITLE = "Call the plumber";

    @Test
    public void taskAddedFromQuadrantShowsThereUntilCompleted() {
        // An account stored by an earlier sign-in (tasks live in the account's database), on the
        // PLUS level that the matrix needs (other accounts see the upgrade mask over it).
        BaseAccount account = AppStart.signIn("planner");
        account.info().setServiceLevel(ServiceLevel.PLUS, true);
        for (int i = 0; i < 8; i++) {
            new TaskRepository().insert(Task.newTask().setTitle("Chore " + i).setTaskListId("default").setPriorityLevel(1).build()).blockingFirst();
        }
        TaskHomeActivity home = AppStart.taskHome();
        // what the start itself opened (an upsell message) is not this job's
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        home.findViewById(R.id.tab_quadrant).performClick();
        AppStart.idle(300);
        MatrixFragment matrix = (MatrixFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MatrixFragment && f.isVisible()).findFirst().orElse(null);
        assertNotNull("matrix tab shown", matrix);
        // The time filter: unfinished tasks only.
        TextView filter = matrix.requireView().findViewById(R.id.btn_task_filter);
        filter.performClick();
        ListView rows = (ListView) Shadows.shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(null, 6, 6);
        AppStart.idle(300);
        assertEquals(home.getString(R.string.filter_un_completed_task), filter.getText().toString());

        RecyclerView grid = matrix.requireView().findViewById(R.id.matrix_recycler_view);
        String high = home.getString(R.string.matrix_high_priority_title);
        View highQuadrant = AppStart.waitFor(() -> quadrant(grid, high));
        assertNotNull("high-priority quadrant shown", highQuadrant);

        // A finger drag on a quadrant's own list scrolls that list (the grid leaves it the gesture).
        RecyclerView chores = AppStart.waitFor(() -> {
            View low = quadrant(grid, home.getString(R.string.matrix_low_priority_title));
            RecyclerView list = low == null ? null : low.findViewById(R.id.recyclerView);
            return list != null && list.getChildCount() > 0 && list.canScrollVertically(1) ? list : null;
        });
        assertNotNull("low-priority quadrant lists more than it shows", chores);
        drag(chores);
        assertNotNull("its list scrolled", AppStart.waitFor(() -> chores.computeVerticalScrollOffset() > 0 ? true : null));

        // The quadrant opens its page; the page's add button opens the new-task input.
        highQuadrant.performClick();
        TaskActivity page = AppStart.started(home, TaskActivity.class);
        AppStart.tap(page, R.id.iv_input_task);
        Intent add = AppStart.waitFor(() -> Shadows.shadowOf(page).getNextStartedActivity());
        assertEquals(TaskInputActivity.class.getName(), add.getComponent().getClassName());
        TaskInputActivity input = Robolectric.buildActivity(TaskInputActivity.class, add).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText(TITLE);
        AppStart.tap(input, R.id.iv_save);
        assertNotNull("input closes after saving", AppStart.waitFor(() -> input.isFinishing() ? true : null));
        assertEquals("stored with the quadrant's priority", 3, stored("priority_level"));
        ShadowActivity in = Shadows.shadowOf(input);
        Shadows.shadowOf(page).receiveResult(add, in.getResultCode(), in.getResultIntent());
        // The page's list reloads and holds the new task.
        MultiTypeAdapter pageList = (MultiTypeAdapter) ((RecyclerView) page.findViewById(R.id.task_list_rv)).getAdapter();
        assertNotNull("new task on the quadrant's page", AppStart.waitFor(() -> pageList.getItems().stream()
                .filter(t -> t instanceof Task && TITLE.equals(((Task) t).title)).findFirst().orElse(null)));

        // Back on the tab (the home resumes), the quadrant shows the new task.
        page.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        View task = AppStart.waitFor(() -> row(quadrant(grid, high).findViewById(R.id.recyclerView)));
        assertNotNull("new task in the high-priority quadrant", task);

        task.findViewById(R.id.iv_task_state).performClick();
        assertNotNull("completed task leaves the quadrant",
                AppStart.waitFor(() -> row(quadrant(grid, high).findViewById(R.id.recyclerView)) == null ? true : null));
        assertEquals("stored as finished", 0, stored("task_state"));
        assertEquals("no upgrade mask", View.GONE, matrix.requireView().findViewById(R.id.upgrade_matrix_mask_view).getVisibility());
    }

    /** A finger drawn up over {@code view}, from near its bottom to near its top, sent to its window. */
    private static void drag(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float bottom = at[1] + view.getHeight() * 0.9f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 8; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x,
                    bottom - i * view.getHeight() * 0.1f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, bottom - view.getHeight() * 0.8f, 0));
    }

    /** The quadrant of the grid whose title reads {@code title}. */
    private static View quadrant(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.text_matrix_title);
            if (name != null && title.contentEquals(name.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of the test's task in a task list, or null. */
    private static View row(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_task_title);
            if (title != null && TITLE.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A column of the test's task as stored. */
    private static int stored(String column) {
        try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM task WHERE title=?", new String[] {TITLE})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
