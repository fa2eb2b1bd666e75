package guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.fragment.TaskFragment;
import com.evernote.task.ui.fragment.TaskHomeFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.task.TaskActivity;
import com.obnevio.task.main.guidance.GuideTaskDialog;
import com.obnevio.task.main.guidance.TaskGuideActivity;
import java.util.ArrayList;
import java.util.List;
import me.drakeet.multitype.MultiTypeAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import signin.SignInJobTest;
import start.AppStart;

/**
 * First run of an account signed up on the landing screen: the home opens the guide once; the
 * lists picked there are stored and show in the tasks tab; a picked list's empty page offers its
 * suggested tasks, and those ticked are stored in the list and shown. The next start of the home
 * opens no guide.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {

    @Test
    public void pickedListsAndSuggestedTasksAreStoredAndShown() {
        // a user signs up on the landing screen: the new account has no tasks; the next start opens the guide
        SignInJobTest.signUp(AppStart.taskHome(), "newcomer@example.com");
        TaskHomeActivity home = AppStart.taskHome();

        Intent toGuide = started(home, TaskGuideActivity.class);
        assertNotNull("guide opened by the home", toGuide);
        TaskGuideActivity guide = Robolectric.buildActivity(TaskGuideActivity.class, toGuide).setup().get();
        RecyclerView cards = guide.findViewById(R.id.list_guide);
        AppStart.idle(200);
        // life and reading come picked; picking work keeps the last earlier pick (reading) and work
        AppStart.tap(row(cards, R.id.guide_title, guide.getString(R.string.task_guide_work)));
        AppStart.tap(guide, R.id.btn_commit);
        assertNotNull("guide closes", AppStart.waitFor(() -> guide.isFinishing() ? true : null));
        String reading = guide.getString(R.string.task_guide_book_list);
        String work = guide.getString(R.string.task_guide_work);
        assertEquals(List.of(reading, work), storedLists());

        // the next start of the home opens no guide
        TaskHomeActivity again = Robolectric.buildActivity(TaskHomeActivity.class).setup().get();
        AppStart.idle(300);
        assertNull("no guide on the next start", started(again, TaskGuideActivity.class));

        // back on the home, the tasks tab shows the picked lists
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        home.findViewById(R.id.tab_task).performClick();
        TaskHomeFragment tab = AppStart.waitFor(() -> visible(home.getSupportFragmentManager().getFragments(), TaskHomeFragment.class));
        RecyclerView lists = tab.requireView().findViewById(R.id.rv_task_list);
        View workRow = AppStart.waitFor(() -> row(lists, R.id.tv_title, work));
        assertNotNull("work list in the tasks tab", workRow);
        assertNotNull("reading list in the tasks tab", row(lists, R.id.tv_title, reading));
        assertNull("life list not picked", row(lists, R.id.tv_title, guide.getString(R.string.task_guide_life)));

        // the empty work list offers its suggestions; the user unticks the first and commits
        AppStart.tap(workRow);
        TaskActivity page = AppStart.started(home, TaskActivity.class);
        TextView hint = page.findViewById(R.id.tv_guide_empty);
        AppStart.waitFor(() -> hint.getVisibility() == View.VISIBLE ? true : null);
        assertEquals(page.getString(R.string.task_guide_work_empty), hint.getText().toString());
        AppStart.tap(page, R.id.btn_build_task);
        TaskFragment list = visible(page.getSupportFragmentManager().getFragments(), TaskFragment.class);
        GuideTaskDialog dialog = AppStart.waitFor(() ->
                (GuideTaskDialog) list.getChildFragmentManager().findFragmentByTag("GuideTaskDialog"));
        assertNotNull("suggested tasks shown", dialog);
        RecyclerView suggestions = dialog.requireView().findViewById(R.id.recyclerView);
        AppStart.idle(200);
        int offered = suggestions.getAdapter().getItemCount();
        View first = suggestions.getChildAt(0);
        String dropped = ((TextView) first.findViewById(R.id.guide_title)).getText().toString().substring(3);
        AppStart.tap(first);
        AppStart.tap(dialog.requireView().findViewById(R.id.btn_commit));

        String workGuid = storedGuid(work);
        List<String> stored = AppStart.waitFor(() -> {
            List<String> titles = storedTasks(workGuid);
            return titles.size() == offered - 1 ? titles : null;
        });
        assertNotNull("ticked suggestions stored in the work list", stored);
        assertEquals(-1, stored.indexOf(dropped));
        MultiTypeAdapter shown = (MultiTypeAdapter) ((RecyclerView) page.findViewById(R.id.task_list_rv)).getAdapter();
        assertNotNull("stored tasks shown in the list", AppStart.waitFor(() ->
                shown.getItems().stream().filter(t -> t instanceof Task).count() == offered - 1 ? true : null));
        assertFalse("the empty list's guide is gone", hint.isShown());
    }

    /** The intent of {@code type} among the activities {@code from} started, or null. */
    private static Intent started(Activity from, Class<?> type) {
        Intent found = null;
        for (Intent next; (next = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) found = next;
        }
        return found;
    }

    private static <T> T visible(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        }
        return null;
    }

    /** The child of {@code list} whose text view {@code id} reads {@code text}, or null. */
    private static View row(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(id);
            if (title != null && text.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The lists stored by the guide (their guids start with the category's number). */
    private static List<String> storedLists() {
        return query("SELECT title FROM task WHERE data_type=1 AND guid LIKE '0000000%' ORDER BY guid");
    }

    private static String storedGuid(String listTitle) {
        return query("SELECT guid FROM task WHERE data_type=1 AND title=?", listTitle).get(0);
    }

    private static List<String> storedTasks(String listGuid) {
        return query("SELECT title FROM task WHERE data_type=0 AND task_list_id=?", listGuid);
    }

    private static List<String> query(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = AppComponents.accountManager().getAccount().getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, args)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }
}
