/*
 * Drives the focus tab through two pomodoros in one test. The main looper's emulated clock is
 * advanced by whole minutes, so no real time passes. The first pomodoro runs 10 minutes, pauses
 * for 5, then runs 15 more until it ends; the second is ended by the user after 6 minutes. After
 * each one the test checks the stored prefs, the service's count and the tab's views. The prefs
 * and the service keep their state between the two, so the second round expects a count of 2 and
 * 31 minutes in total. The helpers current and clock read the focus screen's visible page and its
 * clock view.
 */
package focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import com.obnevio.task.tomato.TomatoFragment;
import com.obnevio.task.tomato.TomatoPrefsKt;
import com.obnevio.task.tomato.bean.TodayTomatoCount;
import com.obnevio.task.tomato.focus.FocusActivity;
import com.obnevio.task.tomato.focus.FocusCompletedFragment;
import com.obnevio.task.tomato.focus.FocusIngFragment;
import com.obnevio.task.tomato.focus.FocusPauseFragment;
import com.obnevio.task.tomato.http.TomatoCallback;
import com.obnevio.task.tomato.http.TomatoRequestHelper;
import com.obnevio.task.tomato.weight.CountDownProgressView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import start.AppStart;

/**
 * The focus tab as a user runs it: start a pomodoro, let it run, pause and continue, let it end,
 * quit the focus screen and see today's count on the focus tab; then end a second one early.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusJobTest {

    @Test
    public void aFinishedPomodoroIsCountedOnTheFocusTab() {
        // the emulated clock of the framework starts in 1970; the app's own code reads the real one
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The home is opened first and the account is signed in on it; every later step works on
        // this same home instance.
        TaskHomeActivity home = AppStart.taskHome();
        AppStart.signIn("focuser");
        home.findViewById(R.id.tab_tomato).performClick();
        AppStart.idle(200);
        // The loop keeps the last TomatoFragment it finds, or null if there is none, so the
        // assertion below fails with its message instead of throwing a NullPointerException.
        TomatoFragment tomato = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TomatoFragment) tomato = (TomatoFragment) f;
        }
        assertTrue("focus tab shown", tomato != null && tomato.isVisible());

        tomato.requireView().findViewById(R.id.start_focus).performClick();
        // AppStart.started returns the focus screen that the click on the home started; all later
        // page checks use it.
        FocusActivity focus = AppStart.started(home, FocusActivity.class);
        AppStart.idle(200);
        // Only cast after the idle pass, once the container holds the running page.
        FocusIngFragment running = (FocusIngFragment) current(focus);
        // Ten emulated minutes pass on the main looper and every task due runs, so the countdown
        // should read 600 seconds, give or take 1.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals(600, clock(running).getElapsedSeconds(), 1);

        running.requireView().findViewById(R.id.btn_pause).performClick();
        AppStart.idle(200);
        FocusPauseFragment paused = (FocusPauseFragment) current(focus);
        // Five minutes go by while paused; after continuing, the elapsed time must still be 600,
        // not 900.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        paused.requireView().findViewById(R.id.btn_continue).performClick();
        AppStart.idle(200);
        // Continuing puts a fresh running page in the container, so the reference is read again
        // rather than reusing the earlier one.
        running = (FocusIngFragment) current(focus);
        assertEquals("paused time not counted", 600, clock(running).getElapsedSeconds(), 1);
        // At 10 of the 25 minutes, nothing has been counted yet.
        assertEquals("nothing counted before the end", 0, TomatoPrefsKt.getTodayTomatoCount().getPomodoro());

        // 10 + 15 = 25 running minutes, which ends the pomodoro; the total-time text checked later
        // also reads 25.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        AppStart.idle(200);
        FocusCompletedFragment done = (FocusCompletedFragment) current(focus);
        assertEquals(1, TomatoPrefsKt.getTodayTomatoCount().getPomodoro());
        // the record goes up to the service, which counts it for today; nothing is kept back
        assertEquals(Integer.valueOf(1), countedByService(1));
        // The record was uploaded, so no pomodoro items are left in prefs.
        assertTrue(TomatoPrefsKt.getPomodoroItems().isEmpty());
        done.requireView().findViewById(R.id.btn_tomato_finish_quit).performClick();
        AppStart.idle(200);
        assertTrue("focus screen closed", focus.isFinishing());
        assertFalse("session ended", TomatoPrefsKt.getTomatoCurrentSp().getTomatoIsStartIng());

        // back on the home screen: another tab, then the focus tab again
        home.findViewById(R.id.tab_task).performClick();
        AppStart.idle(200);
        home.findViewById(R.id.tab_tomato).performClick();
        AppStart.idle(200);
        // This view belongs to the tab fragment found earlier; the test relies on that instance
        // and its view still being shown after the tab switch.
        View view = tomato.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.today_tomato_count).getVisibility());
        // One child in tomato_num for each pomodoro counted today.
        assertEquals(1, ((LinearLayout) view.findViewById(R.id.tomato_num)).getChildCount());
        assertEquals(home.getString(R.string.tomato_today_total_time, 25),
                ((TextView) view.findViewById(R.id.focus_total_time)).getText().toString());

        // a second pomodoro, ended early after 6 minutes: its time counts
        view.findViewById(R.id.start_focus).performClick();
        focus = AppStart.started(home, FocusActivity.class);
        AppStart.idle(200);
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        current(focus).requireView().findViewById(R.id.btn_pause).performClick();
        AppStart.idle(200);
        current(focus).requireView().findViewById(R.id.btn_end).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test presses the dialog's neutral button to confirm the early end.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppStart.idle(200);
        assertTrue("focus screen closed", focus.isFinishing());
        assertEquals(Integer.valueOf(2), countedByService(2));
        assertFalse("session ended", TomatoPrefsKt.getTomatoCurrentSp().getTomatoIsStartIng());
        home.findViewById(R.id.tab_task).performClick();
        AppStart.idle(200);
        home.findViewById(R.id.tab_tomato).performClick();
        AppStart.idle(200);
        // The view reference taken after the first round is read again; it now has two children,
        // one per pomodoro.
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.tomato_num)).getChildCount());
        // 25 minutes from the first pomodoro plus the 6 run by the second gives 31.
        assertEquals(home.getString(R.string.tomato_today_total_time, 31),
                ((TextView) view.findViewById(R.id.focus_total_time)).getText().toString());
    }

    /** Today's count as the service answers the program, once it is {@code expected}. */
    private static Integer countedByService(int expected) {
        // The one-slot array lets the anonymous callback write a value that the lambda reads. It
        // starts at -1, so a first call with a non-negative expected count always sends a fetch.
        int[] seen = {-1};
        // Each call of the lambda either returns expected, once an earlier fetch has reported it,
        // or sends another fetch and returns null. The answer arrives through the callback, so a
        // match is only seen on a later call.
        return AppStart.waitFor(() -> {
            if (seen[0] == expected) return expected;
            TomatoRequestHelper.INSTANCE.fetchTodayTomatoCount(new TomatoCallback<TodayTomatoCount>() {
                @Override public void onSuccess(TodayTomatoCount data) { seen[0] = data.getPomodoro(); }
                // Errors leave seen unchanged, so the next call simply fetches again.
                @Override public void onError(String message) { }
            }, null);
            return null;
        });
    }

    /**
     * The fragment in the container is the focus screen's current page, whichever state it shows.
     */
    private static Fragment current(FocusActivity focus) {
        return focus.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static CountDownProgressView clock(Fragment f) {
        return f.requireView().findViewById(R.id.tomato_clock);
    }
}
