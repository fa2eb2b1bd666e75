package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.obnevio.evertask.R;
import com.obnevio.task.calendar.CalendarFragment;
import com.obnevio.task.calendar.EventDetailActivity;
import com.obnevio.task.calendar.FloatingMenuActivity;
import com.obnevio.task.calendar.common.DayItem;
import com.obnevio.task.calendar.common.ScheduleEvent;
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper;
import com.obnevio.task.calendar.month.MonthFragment;
import com.obnevio.task.calendar.view.IBaseCalendarView;
import com.obnevio.task.calendar.view.IMonthViewPager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/**
 * The calendar tab from the program's start: it shows the current month, a task due today sits on
 * today's cell, picking the day lists it, and a schedule event added from the tab's add button is
 * stored and shows on its day.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    @Test
    public void monthShowsTasksAndNewEvent() {
        TaskHomeActivity home = AppStart.taskHome();
        // signed in (an account stored by an earlier sign-in), the device offline
        BaseAccount account = AppStart.signIn("reader");
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        shadowOf(network).setDefaultNetworkActive(false);
        AppStart.idle(300);
        Task task = new Task();
        task.title = "Dentist";
        task.dueTime = System.currentTimeMillis();
        assertTrue("task stored", new TaskRepository().insert(task).blockingFirst());

        home.findViewById(R.id.tab_calendar).performClick();
        CalendarFragment calendar = AppStart.waitFor(() -> visible(home.getSupportFragmentManager().getFragments(), CalendarFragment.class));
        assertNotNull("calendar tab shown", calendar);
        MonthFragment list = AppStart.waitFor(() -> visible(calendar.getChildFragmentManager().getFragments(), MonthFragment.class));
        assertNotNull("month list shown", list);

        // the month on show is the current one, and today's cell holds the task
        Calendar now = Calendar.getInstance();
        IBaseCalendarView page = AppStart.waitFor(() -> currentPage(list.getView()));
        assertNotNull("month page loaded", page);
        assertEquals(now.get(Calendar.YEAR), page.getYear());
        assertEquals(now.get(Calendar.MONTH), page.getMonth());
        DayItem today = cell(page, now);
        assertTrue("task on today's cell", today.getTask().stream().anyMatch(t -> task.guid.equals(t.guid)));

        // picking the day lists its task
        tap(page, page.getDayItems().indexOf(today));
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        assertTrue("day lists the task", AppStart.waitFor(() -> texts(rows).contains("Dentist") ? true : null) != null);

        // add a schedule event from the tab's add button (the home pauses under each screen it opens)
        calendar.getView().findViewById(R.id.iv_add_task_or_event).performClick();
        FloatingMenuActivity menu = AppStart.started(home, FloatingMenuActivity.class);
        pause(home);
        menu.findViewById(R.id.iv_add_event).performClick();
        assertTrue(menu.isFinishing());
        shadowOf(home).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        resume(home);
        EventDetailActivity detail = AppStart.started(home, EventDetailActivity.class);
        pause(home);
        AppStart.idle(500);
        ((EditText) detail.findViewById(R.id.et_schedule_title)).setText("Team lunch");
        detail.findViewById(R.id.btn_commit).performClick();
        assertNotNull("event screen closes after saving", AppStart.waitFor(() -> detail.isFinishing() ? true : null));
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        resume(home);
        AppStart.idle(1000);

        // the event is on its day's cell, and picking the day lists it under the task
        long start = ((ScheduleEvent) detail.getIntent().getParcelableExtra("EVENT_ITEM")).getEventStartTime();
        Calendar eventDay = Calendar.getInstance();
        eventDay.setTimeInMillis(start);
        IBaseCalendarView eventPage = AppStart.waitFor(() -> {
            IBaseCalendarView p = currentPage(list.getView());
            return p != null && cell(p, eventDay).getEvents().stream().anyMatch(e -> "Team lunch".equals(e.getTitle())) ? p : null;
        });
        assertNotNull("event on its day's cell", eventPage);
        ScheduleEvent shown = cell(eventPage, eventDay).getEvents().stream().filter(e -> "Team lunch".equals(e.getTitle())).findFirst().get();
        ScheduleEvent stored = new ScheduleEventDbHelper().findEventByGuid(shown.getGuid());
        assertNotNull("event stored", stored);
        assertTrue("stored offline, waiting to sync", stored.getDirty());
        tap(eventPage, eventPage.getDayItems().indexOf(cell(eventPage, eventDay)));
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        assertTrue("day lists the event", AppStart.waitFor(() -> texts(rows).contains("Team lunch") ? true : null) != null);
    }

    /** Another screen covers the home. */
    private static void pause(Activity home) {
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
    }

    /** The home is on top again. */
    private static void resume(Activity home) {
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        AppStart.idle(300);
    }

    private static <T extends Fragment> T visible(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        }
        return null;
    }

    /** The month pager's current page, once its cells are loaded. */
    private static IBaseCalendarView currentPage(View root) {
        IMonthViewPager pager = find(root, IMonthViewPager.class);
        if (pager == null) return null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof IBaseCalendarView && Integer.valueOf(pager.getCurrentItem()).equals(child.getTag())
                    && !((IBaseCalendarView) child).getDayItems().isEmpty()) {
                return (IBaseCalendarView) child;
            }
        }
        return null;
    }

    private static DayItem cell(IBaseCalendarView page, Calendar day) {
        for (DayItem d : page.getDayItems()) {
            if (d.getYear() == day.get(Calendar.YEAR) && d.getMonth() == day.get(Calendar.MONTH) && d.getDay() == day.get(Calendar.DAY_OF_MONTH)) return d;
        }
        throw new AssertionError("no cell for " + day.getTime());
    }

    /** A finger tap on the page's cell [index]. */
    private static void tap(IBaseCalendarView page, int index) {
        assertTrue("page laid out", page.getCellWidth() > 0 && page.getCellHeight() > 0);
        float x = (index % 7) * page.getCellWidth() + page.getCellWidth() / 2f;
        float y = (index / 7) * page.getCellHeight() + page.getCellHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle(300);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
