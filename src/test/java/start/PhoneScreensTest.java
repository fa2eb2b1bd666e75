package start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.obnevio.evertask.R;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.task.TaskActivity;
import com.obnevio.task.mine.info.ProfileInfoActivity;
import com.obnevio.task.mine.setting.ProfileSettingsActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens within three touches of the start on a phone of 360 by 740 dp, walked by touch: the
 * five tabs, a list page of the tasks tab and its input bar, the calendar's month picker, the
 * messages, settings and sign-in screens of the mine tab. On each, every control that shows (a
 * view that takes a touch, or an input) has room to be tapped, lies on the screen (or in a list or
 * page that scrolls to it) and is what a touch at its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    @Test
    public void screensNearTheStartAreUsableOnAPhone() {
        TaskHomeActivity home = AppStart.taskHome();
        View window = home.getWindow().getDecorView();
        for (int tab : new int[] {R.id.tab_task, R.id.tab_calendar, R.id.tab_tomato, R.id.tab_mine}) {
            AppStart.tap(home, tab);
            AppStart.idle(300);
            assertUsable(window, window);
        }
        // the matrix is for a paid plan: its mask, laid over the quadrants, offers the upgrade
        AppStart.tap(home, R.id.tab_quadrant);
        AppStart.idle(300);
        assertUsable(home.findViewById(R.id.upgrade_matrix_mask_view), window);

        // tasks: the Today card opens its list page, whose add button opens the input bar
        AppStart.tap(home, R.id.tab_task);
        AppStart.tap(AppStart.waitFor(() -> shownText(window, home.getString(R.string.task_today))));
        TaskActivity list = AppStart.started(home, TaskActivity.class);
        assertUsable(list.getWindow().getDecorView(), list.getWindow().getDecorView());
        AppStart.tap(list, R.id.iv_input_task);
        TaskInputActivity input = AppStart.started(list, TaskInputActivity.class);
        assertUsable(input.getWindow().getDecorView(), input.getWindow().getDecorView());

        // calendar: the month title opens the year and month picker
        AppStart.tap(home, R.id.tab_calendar);
        AppStart.tap(home, R.id.header_switch_pick);
        View picker = AppStart.waitFor(() -> top().findViewById(R.id.pv_year_unit) != null ? top() : null);
        assertNotNull("the month picker opens", picker);
        assertUsable(picker, picker);

        // mine: messages, settings, and the account row, which asks to sign in
        AppStart.tap(home, R.id.tab_mine);
        AppStart.tap(home, R.id.mine_msg_container);
        MineMessageActivity messages = AppStart.started(home, MineMessageActivity.class);
        assertTrue("the message list takes the screen", messages.findViewById(R.id.redesign_message_fragment_container).getHeight() > 0);
        AppStart.tap(home, R.id.mine_settings);
        ProfileSettingsActivity settings = AppStart.started(home, ProfileSettingsActivity.class);
        assertUsable(settings.getWindow().getDecorView(), settings.getWindow().getDecorView());
        AppStart.tap(home, R.id.mine_area_account_info);
        ProfileInfoActivity profile = AppStart.started(home, ProfileInfoActivity.class);
        LandingActivityV7 landing = AppStart.started(profile, LandingActivityV7.class);
        assertUsable(landing.getWindow().getDecorView(), landing.getWindow().getDecorView());
    }

    /** The window shown last (a dialog or popup over the screens). */
    private static View top() {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return windows.get(windows.size() - 1);
    }

    /** The shown view under {@code view} whose text is {@code text}, or null. */
    private static View shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each control under {@code view} that shows has a size, lies inside {@code window} unless a
     * scrolling parent holds it, and is reached first by a touch at its middle.
     */
    private static void assertUsable(View view, View window) {
        assertUsable(view, window, false);
    }

    private static void assertUsable(View view, View window, boolean scrolls) {
        if (!view.isShown()) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean onScreen = at[0] < window.getWidth() && at[1] < window.getHeight() && at[0] + view.getWidth() > 0 && at[1] + view.getHeight() > 0;
        if (scrolls && !onScreen) {
            return; // a row or page that the list or pager scrolls to
        }
        if (view.isClickable() || view instanceof EditText) {
            String name = name(view);
            assertTrue(name + " has room to be tapped", view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(name + " lies on the screen", scrolls || at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
            View reached = touched(window, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
            assertTrue(name + " is reached by a touch, not " + name(reached), reached == null || within(reached, view) || within(view, reached));
        }
        boolean scrolling = scrolls || view instanceof ScrollView || view instanceof NestedScrollView || view instanceof HorizontalScrollView
                || view instanceof AbsListView || view instanceof RecyclerView || view instanceof ViewPager;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertUsable(((ViewGroup) view).getChildAt(i), window, scrolling);
        }
    }

    /** The deepest view that takes a touch at (x, y) of the window: children tried from the top one down. */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View hit = touched(((ViewGroup) view).getChildAt(i), x, y);
            if (hit != null) {
                return hit;
            }
        }
        return view.isClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + id + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "");
    }
}
