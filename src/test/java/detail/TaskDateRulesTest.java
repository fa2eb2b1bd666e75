package detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.task.model.TaskRepeatRule;
import com.google.gson.Gson;
import com.obnevio.evertask.R;
import com.obnevio.task.task.TaskCustomRepeatActivity;
import com.obnevio.task.task.model.CustomRepeatValue;
import com.obnevio.task.task.nlp.TimeExpressionParser;
import com.obnevio.task.util.TaskDateUtils;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import start.AppStart;

/** Rules behind a task's due date: the quick-add date words and the custom weekly repeat. */
@RunWith(RobolectricTestRunner.class)
public class TaskDateRulesTest {

    /** "<month>月底" and "<month>月最后一天" give the last day of that month, this year for the current month. */
    @Test
    @Config(application = android.app.Application.class)
    public void monthEndWordsGiveTheLastDayOfTheMonth() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        int[] lastDay = {now.get(Calendar.YEAR), month, now.getActualMaximum(Calendar.DAY_OF_MONTH)};
        TimeExpressionParser parser = new TimeExpressionParser();
        assertArrayEquals(lastDay, Arrays.copyOf(parser.parse("交房租 " + month + "月底").get(0).getPositions(), 3));
        assertArrayEquals(lastDay, Arrays.copyOf(parser.parse(month + "月最后一天 交房租").get(0).getPositions(), 3));
    }

    /** The date words read their numbers whole: "12.25" is the 25th of December, "5日后" five days on. */
    @Test
    @Config(application = android.app.Application.class)
    public void dateWordsReadTheirNumbersWhole() {
        TimeExpressionParser parser = new TimeExpressionParser();
        assertArrayEquals(new int[] {12, 25}, Arrays.copyOfRange(parser.parse("交房租 12.25").get(0).getPositions(), 1, 3));
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 5);
        int[] fiveDaysOn = {later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1, later.get(Calendar.DAY_OF_MONTH)};
        assertArrayEquals(fiveDaysOn, Arrays.copyOf(parser.parse("5日后 交房租").get(0).getPositions(), 3));
    }

    /**
     * A custom weekly repeat on Sunday, tapped on the custom-repeat screen (which opens on weeks,
     * today's day picked), moves a Monday due time to that Sunday.
     */
    @Test
    public void customWeeklyRepeatOnSundayMovesTheDueTimeToSunday() {
        TaskCustomRepeatActivity screen = Robolectric.buildActivity(TaskCustomRepeatActivity.class,
                new Intent(AppStart.taskHome(), TaskCustomRepeatActivity.class)).setup().get();
        RecyclerView days = screen.findViewById(R.id.frequencyList);
        AppStart.idle(200);
        assertEquals("a week of days", 7, days.getChildCount());
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // the week starts on Monday
        days.getChildAt(6).performClick();
        AppStart.idle(200);
        if (today != 6) {
            days.getChildAt(today).performClick();
        }
        screen.onBackPressed();
        CustomRepeatValue value = Shadows.shadowOf(screen).getResultIntent().getParcelableExtra("repeat_Value");

        Calendar monday = Calendar.getInstance();
        monday.clear();
        monday.set(2026, Calendar.DECEMBER, 14, 9, 0);
        TaskRepeatRule rule = new TaskRepeatRule();
        rule.repeatStyle = 6;
        rule.repeatValue = new Gson().toJson(value); // as the time panel stores it
        Calendar sunday = (Calendar) monday.clone();
        sunday.set(2026, Calendar.DECEMBER, 20);
        assertEquals(sunday.getTimeInMillis(), TaskDateUtils.adjustDueTime(monday.getTimeInMillis(), rule));
    }
}
