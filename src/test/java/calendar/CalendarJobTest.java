package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.task.TaskRepository;
import com.evernote.client.BaseAccount;
import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import com.obnevio.task.calendar.CalendarFragment;
import com.obnevio.task.ai.activity.BindMobileActivity;
import com.obnevio.task.calendar.EventDetailActivity;
import com.obnevio.task.calendar.EventSettingActivity;
import com.obnevio.task.calendar.FloatingMenuActivity;
import com.obnevio.task.calendar.common.DayItem;
import com.obnevio.task.calendar.common.ScheduleEvent;
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper;
import com.obnevio.task.calendar.month.MonthFragment;
import com.obnevio.task.calendar.month.MonthListAdapter;
import com.obnevio.task.calendar.month.SwipeActionHandler;
import com.obnevio.task.calendar.view.IBaseCalendarView;
import com.obnevio.task.calendar.view.IMonthViewPager;
import com.obnevio.task.calendar.viewmodel.AttendeeViewModel;
import com.obnevio.task.task.RepeatCheckActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import start.AppStart;

/**
 * The calendar tab from the program's start: it shows the current month, a task due today sits on
 * today's cell, picking the day lists it, and a schedule event added offline from the tab's add
 * button is stored and shows on its day, and is sent once the device is back online; then online,
 * an edit and a deletion reach the tab and the owner's event screen edits and shares (one account,
 * one start: the program keeps one account per process); an all-day event is listed on its day only,
 * and the day's last row, below the fold, opens by touch once a finger drags the list up.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    private final TimeZone zone = TimeZone.getDefault();

    /**
     * A new event starts at the next whole hour, which after 23:00 is tomorrow, so the run keeps a
     * zone (whole hours from UTC) where it is morning now and both events fall on the same day.
     */
    @Before
    public void morning() {
        int offset = Math.floorMod(9 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        if (offset > 11) offset -= 24;
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" + offset : "+" + -offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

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

        // add a schedule event from the tab's add button
        long start = addEvent(home, calendar, "Team lunch");

        // the event is on its day's cell, and picking the day lists it under the task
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

        // back online, returning to the tab syncs: the event made offline is sent and stored as synced
        shadowOf(network).setDefaultNetworkActive(true);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        pause(home);
        resume(home);
        assertNotNull("offline event sent", AppStart.waitFor(() -> {
            ScheduleEvent e = new ScheduleEventDbHelper().findEventByGuid(shown.getGuid());
            return e != null && !e.getDirty() && e.getSyncTime() > 0 ? e : null;
        }));
        editDeleteAndShare(home, calendar, list, eventDay);
    }

    /**
     * Online, the user's own events: "Team lunch" is moved to 18:45 and set to repeat weekly in its
     * settings (the row's swipe menu), another event is deleted (swipe, OK), and the tab shows both
     * so; the event's own screen lets its owner edit and share it, and sharing lists its members.
     */
    private static void editDeleteAndShare(TaskHomeActivity home, CalendarFragment calendar, MonthFragment list, Calendar day) {
        addEvent(home, calendar, "Lunch");
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        IBaseCalendarView page = AppStart.waitFor(() -> {
            IBaseCalendarView p = currentPage(list.getView());
            return p != null && cell(p, day).getEvents().size() == 2 ? p : null;
        });
        assertNotNull("both events on their day", page);
        tap(page, page.getDayItems().indexOf(cell(page, day)));
        assertNotNull("day lists both", AppStart.waitFor(() -> position(rows, "Lunch") >= 0 && position(rows, "Team lunch") >= 0 ? true : null));

        // the row's swipe menu (its handler, as the swipe's button calls it): the event's settings
        new SwipeActionHandler(list).invoke(position(rows, "Team lunch"), 16);
        EventSettingActivity settings = started(home, EventSettingActivity.class);
        pause(home);
        Calendar evening = (Calendar) day.clone();
        evening.set(Calendar.HOUR_OF_DAY, 18);
        evening.set(Calendar.MINUTE, 45);
        evening.set(Calendar.SECOND, 0);
        evening.set(Calendar.MILLISECOND, 0);
        AppStart.tap(settings, R.id.ll_event_date_start_label);
        // the date picker's answer
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_DATE_TIME_PICK", evening.getTimeInMillis()));
        AppStart.tap(settings, R.id.fl_event_repeat_style);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        RepeatCheckActivity repeat = Robolectric.buildActivity(RepeatCheckActivity.class, pick).setup().get();
        ((RadioGroup) repeat.findViewById(R.id.radio_group)).check(28100 + 2);
        repeat.onBackPressed();
        shadowOf(settings).receiveResult(pick, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        AppStart.idle(300);
        AppStart.tap(settings, R.id.btn_commit);
        assertNotNull("settings saved", AppStart.waitFor(() -> settings.isFinishing() ? true : null));
        shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        resume(home);

        // swipe delete of "Lunch", confirmed
        new SwipeActionHandler(list).invoke(position(rows, "Lunch"), 8);
        Dialog confirm = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        confirm.findViewById(R.id.btn_ok).performClick();

        // the tab: "Team lunch" at 18:45, repeating weekly; "Lunch" gone
        ScheduleEvent edited = AppStart.waitFor(() -> {
            IBaseCalendarView p = currentPage(list.getView());
            List<ScheduleEvent> shown = p == null ? List.of() : cell(p, day).getEvents();
            return shown.size() == 1 && shown.get(0).getEventStartTime() == evening.getTimeInMillis() ? shown.get(0) : null;
        });
        assertNotNull("edited event shown, the deleted one gone", edited);
        assertEquals("Team lunch", edited.getTitle());
        assertTrue(edited.getRrule(), edited.getRrule().contains("FREQ=WEEKLY"));
        ScheduleEvent stored = new ScheduleEventDbHelper().findEventByGuid(edited.getGuid());
        assertTrue("stored repeating weekly", stored.getRrule().contains("FREQ=WEEKLY") && !stored.getDirty());

        // all-day events on the day and on the day before: the day lists its own only
        Calendar before = (Calendar) day.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        allDay(before, "Piano tuner visit");
        String boiler = allDay(day, "Boiler check");
        pause(home);
        resume(home);
        IBaseCalendarView shownPage = AppStart.waitFor(() -> {
            IBaseCalendarView p = currentPage(list.getView());
            return p != null && cell(p, day).getEvents().stream().anyMatch(e -> "Boiler check".equals(e.getTitle())) ? p : null;
        });
        assertNotNull("all-day event on its day", shownPage);
        tap(shownPage, shownPage.getDayItems().indexOf(cell(shownPage, day)));
        assertNotNull("day lists its all-day event", AppStart.waitFor(() -> position(rows, "Boiler check") >= 0 ? true : null));
        assertEquals("nor the day before's", -1, position(rows, "Piano tuner visit"));

        // the day's last row, below the fold, opens by touch once a finger drags the list up (the
        // calendar folds, then the list scrolls); so does "Team lunch", whose screen lets its owner
        // edit and share it
        assertEquals("last row", rows.getAdapter().getItemCount() - 1, position(rows, "Boiler check"));
        AppStart.dragUp(rows, 150);
        AppStart.dragUp(rows, 150);
        AppStart.tap(AppStart.waitFor(() -> rowOf(rows, "Boiler check")));
        EventDetailActivity last = started(home, EventDetailActivity.class);
        assertEquals(boiler, ((ScheduleEvent) last.getIntent().getParcelableExtra("EVENT_ITEM")).getGuid());
        AppStart.tap(AppStart.waitFor(() -> rowOf(rows, "Team lunch")));
        EventDetailActivity detail = started(home, EventDetailActivity.class);
        pause(home);
        AttendeeViewModel attendees = new ViewModelProvider(detail).get(AttendeeViewModel.class);
        assertNotNull("event loaded", AppStart.waitFor(() ->
                edited.getGuid().equals(attendees.getCurrentShareState().getEventId()) ? true : null));
        AppStart.idle(300);
        assertTrue("title editable", detail.findViewById(R.id.et_schedule_title).isEnabled());
        assertEquals("attendee row", View.VISIBLE, detail.findViewById(R.id.tv_event_attendee).getVisibility());
        assertEquals("invite", View.VISIBLE, detail.findViewById(R.id.btn_invite).getVisibility());

        // sharing asks for a bound phone first, then lists the members the service keeps
        AppStart.tap(detail, R.id.btn_invite);
        AlertDialog bindFirst = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        bindFirst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BindMobileActivity bind = started(detail, BindMobileActivity.class);
        ((EditText) bind.findViewById(R.id.et_input_mobile)).setText("13912345670");
        AppStart.tap(bind, R.id.tv_state_send);
        ((EditText) bind.findViewById(R.id.et_input_sms_code)).setText(AppStart.standInCode("sms"));
        AppStart.tap(bind, R.id.tv_bind_mobile);
        assertNotNull("phone bound", AppStart.waitFor(() -> bind.isFinishing() ? true : null));
        AppStart.tap(detail, R.id.btn_invite);
        ViewGroup members = detail.findViewById(R.id.ll_attendees);
        assertNotNull("members listed", AppStart.waitFor(() -> members.getChildCount() > 0 ? true : null));
        assertTrue(texts(members).toString(), texts(members).contains("reader"));
    }

    /** The activity of type that from started, past others it started first (an upsell a resume opens). */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = AppStart.waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        assertNotNull(type.getSimpleName() + " started", next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Adds an event from the tab's add button (the home pauses under each screen it opens); returns its start. */
    private static long addEvent(TaskHomeActivity home, CalendarFragment calendar, String title) {
        AppStart.tap(calendar.getView().findViewById(R.id.iv_add_task_or_event));
        FloatingMenuActivity menu = started(home, FloatingMenuActivity.class);
        pause(home);
        AppStart.tap(menu, R.id.iv_add_event);
        assertTrue(menu.isFinishing());
        shadowOf(home).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        resume(home);
        EventDetailActivity detail = started(home, EventDetailActivity.class);
        pause(home);
        AppStart.idle(500);
        ((EditText) detail.findViewById(R.id.et_schedule_title)).setText(title);
        AppStart.tap(detail, R.id.btn_commit);
        assertNotNull("event screen closes after saving", AppStart.waitFor(() -> detail.isFinishing() ? true : null));
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        resume(home);
        AppStart.idle(1000);
        return ((ScheduleEvent) detail.getIntent().getParcelableExtra("EVENT_ITEM")).getEventStartTime();
    }

    /** The list position of the event row titled title, -1 when there is none. */
    private static int position(RecyclerView rows, String title) {
        MonthListAdapter adapter = (MonthListAdapter) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.itemAt(i) instanceof ScheduleEvent && title.equals(((ScheduleEvent) adapter.itemAt(i)).getTitle())) return i;
        }
        return -1;
    }

    private static View rowOf(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(title)) return rows.getChildAt(i);
        }
        return null;
    }

    /** An all-day event on day, unsent, stored as the program stores one (UTC midnight to midnight). */
    private static String allDay(Calendar day, String title) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ScheduleEvent event = new ScheduleEvent();
        event.setGuid(UUID.randomUUID().toString());
        event.setTitle(title);
        event.setAllDay(true);
        event.setEventStartTime(utc.getTimeInMillis());
        event.setEventEndTime(utc.getTimeInMillis() + 24 * 3600_000L);
        event.setClientUpdateTime(System.currentTimeMillis());
        event.setDirty(true);
        assertTrue(new ScheduleEventDbHelper().updateOrInsertEvent(event) > 0);
        return event.getGuid();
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
