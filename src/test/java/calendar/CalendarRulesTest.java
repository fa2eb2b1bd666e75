package calendar;

import static org.junit.Assert.assertEquals;

import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder;
import com.obnevio.task.calendar.helper.recurrence.RecurrenceExpander;
import com.obnevio.task.calendar.helper.recurrence.RecurrenceSet;
import java.util.Calendar;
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
}
