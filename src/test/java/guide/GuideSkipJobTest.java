/*
 * Checks that skipping the first-run guide for a just-created account stores no list, and that the
 * home then shows a tip on the tasks tab. The test picks the guide's launch out of the activities
 * the home started, taps skip, and counts matching list rows in the account's database. It then
 * pauses and resumes the home by reflection and clicks the tasks tab. Last, it polls the window's
 * view tree with `find` until a shown tooltip turns up and compares its text.
 */
package guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.obnevio.evertask.R;
import com.obnevio.task.main.guidance.TaskGuideActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/** Skipping the first-run guide stores no list; back on the home, the tasks tab points at "add list". */
@RunWith(RobolectricTestRunner.class)
public class GuideSkipJobTest {

    @Test
    public void skippedGuideStoresNothing() {
        BaseAccount account = AppStart.signIn("skipper");
        // The creation time is set before `taskHome()` builds the home, so the home already sees
        // the new time when it starts.
        account.info().setCreatedTime(System.currentTimeMillis(), true);
        TaskHomeActivity home = AppStart.taskHome();
        Intent toGuide = null;
        // Drains every activity the home started; the last one naming `TaskGuideActivity` is kept
        // and others are dropped.
        for (Intent next; (next = Shadows.shadowOf(home).getNextStartedActivity()) != null; ) {
            if (TaskGuideActivity.class.getName().equals(next.getComponent().getClassName())) toGuide = next;
        }
        assertNotNull("guide opened by the home", toGuide);
        TaskGuideActivity guide = Robolectric.buildActivity(TaskGuideActivity.class, toGuide).setup().get();

        AppStart.tap(guide, R.id.btn_skip);
        assertTrue("guide closes", guide.isFinishing());
        // Lets queued work settle before the database is read.
        AppStart.idle(300);
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM task WHERE data_type=1 AND guid LIKE '0000000%'", null)) {
            // `COUNT(*)` always yields exactly one row, so `moveToFirst` needs no check.
            c.moveToFirst();
            assertEquals("no guide list stored", 0, c.getInt(0));
        }

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // The home is resumed through `performResume` with the reason "back", as if the guide had
        // closed over it.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        home.findViewById(R.id.tab_task).performClick();
        String tip = home.getString(R.string.task_list);
        // `waitFor` keeps calling `find` until it returns a view, or gives null if none appears.
        View bubble = AppStart.waitFor(() -> find(home.getWindow().getDecorView()));
        assertNotNull("tip at the add-list button", bubble);
        // Only the tooltip's first child is read, and it must be a `TextView`.
        assertEquals(tip, ((TextView) ((ViewGroup) bubble).getChildAt(0)).getText().toString());
    }

    /** A shown tooltip under {@code view}, or null. */
    private static View find(View view) {
        // Searches depth-first and skips tooltips that are not shown; the first match in child
        // order wins.
        if (view instanceof ViewTooltip.TooltipView && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // Null for any non-group view that is not a shown tooltip.
        return null;
    }
}
