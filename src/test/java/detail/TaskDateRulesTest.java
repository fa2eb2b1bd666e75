package detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evernote.task.model.TaskRepeatRule;
import com.obnevio.task.task.nlp.TimeExpressionParser;
import com.obnevio.task.util.TaskDateUtils;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules behind a task's due date: the quick-add date words and the custom weekly repeat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskDateRulesTest {

    /** "<month>月底" and "<month>月最后一天" give the last day of that month, this year for the current month. */
    @Test
    public void monthEndWordsGiveTheLastDayOfTheMonth() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        int[] lastDay = {now.get(Calendar.YEAR), month, now.getActualMaximum(Calendar.DAY_OF_MONTH)};
        TimeExpressionParser parser = new TimeExpressionParser();
        assertArrayEquals(lastDay, Arrays.copyOf(parser.parse("交房租 " + month + "月底").get(0).getPositions(), 3));
        assertArrayEquals(lastDay, Arrays.copyOf(parser.parse(month + "月最后一天 交房租").get(0).getPositions(), 3));
    }

    /** A custom weekly repeat on Sunday (7 on the custom-repeat screen) moves a Monday due time to that Sunday. */
    @Test
    public void customWeeklyRepeatOnSundayMovesTheDueTimeToSunday() {
        Calendar monday = Calendar.getInstance();
        monday.clear();
        monday.set(2026, Calendar.DECEMBER, 14, 9, 0);
        TaskRepeatRule rule = new TaskRepeatRule();
        rule.repeatStyle = 6;
        rule.repeatValue = "{\"dateUnit\":1,\"interval\":1,\"days\":[7]}";
        Calendar sunday = (Calendar) monday.clone();
        sunday.set(2026, Calendar.DECEMBER, 20);
        assertEquals(sunday.getTimeInMillis(), TaskDateUtils.adjustDueTime(monday.getTimeInMillis(), rule));
    }
}
