package calendar;

import static org.junit.Assert.assertEquals;

import com.obnevio.task.calendar.common.CalendarDataLoader;
import com.obnevio.task.calendar.common.ScheduleEvent;
import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder;
import com.obnevio.task.calendar.helper.recurrence.RecurrenceExpander;
import com.obnevio.task.calendar.helper.recurrence.RecurrenceSet;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;

/** Rules the calendar's month rests on: which occurrences of a repeating event fall in the shown range. */
public class CalendarRulesTest {

    private static final TimeZone ZONE = TimeZone.getTimeZone("Europe/Berlin");

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance(ZONE);
        c.clear();
        c.set(year, month, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /** A daily event that began years ago still has one occurrence on every day of this month. */
    @Test
    public void longRunningDailyEventFillsTheMonth() {
        ICalTimeBuilder start = new ICalTimeBuilder(ZONE.getID());
        start.setTime(at(2019, Calendar.JANUARY, 1, 9));
        long[] days = new RecurrenceExpander().expand(start, new RecurrenceSet("FREQ=DAILY", null, null, null),
                at(2026, Calendar.DECEMBER, 1, 0), at(2027, Calendar.JANUARY, 1, 0));
        assertEquals(31, days.length);
        assertEquals(at(2026, Calendar.DECEMBER, 31, 9), days[30]);
    }

    /** An event ends before its end: in a two-week grid, a weekend's all-day event spans its two cells, a one-day one none. */
    @Test
    public void allDayEventsSpanTheirOwnDaysOnly() {
        Calendar monday = Calendar.getInstance();
        monday.clear();
        monday.set(2026, Calendar.DECEMBER, 7);
        var spans = CalendarDataLoader.INSTANCE.loadEvents(List.of(allDay(monday, 5, 2), allDay(monday, 2, 1)), monday.getTimeInMillis(), 14);
        assertEquals(1, spans.size());
        assertEquals(5, (int) spans.get(0).getFirst());
        assertEquals(6, (int) spans.get(0).getSecond());
    }

    private static ScheduleEvent allDay(Calendar from, int day, int days) {
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.DAY_OF_MONTH, day);
        ScheduleEvent event = new ScheduleEvent();
        event.setAllDay(true);
        event.setEventStartTime(c.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, days);
        event.setEventEndTime(c.getTimeInMillis());
        return event;
    }
}
