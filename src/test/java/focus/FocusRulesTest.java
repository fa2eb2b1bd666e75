/*
 * Checks the pomodoro record the program keeps when the upload is refused. The test turns
 * automatic rest on through the service and then sets the account's token to "ended". It starts a
 * pomodoro between two clock readings and runs it 25 minutes, until the rest page shows. Prefs
 * must then hold exactly one item whose start time lies between those readings and whose actual
 * duration is 1500 seconds. tomato returns the first TomatoFragment the home holds.
 */
package focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.obnevio.evertask.R;
import com.obnevio.task.tomato.TomatoFragment;
import com.obnevio.task.tomato.TomatoPrefsKt;
import com.obnevio.task.tomato.bean.PomodoroItem;
import com.obnevio.task.tomato.bean.TomatoConfig;
import com.obnevio.task.tomato.focus.FocusActivity;
import com.obnevio.task.tomato.focus.FocusRestIngFragment;
import com.obnevio.task.tomato.http.TomatoCallback;
import com.obnevio.task.tomato.http.TomatoRequestHelper;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import start.AppStart;

/** The record of an ended pomodoro. */
@RunWith(RobolectricTestRunner.class)
public class FocusRulesTest {

    /**
     * With the automatic rest on, the focusing screen starts the rest (and stores its start) as
     * the pomodoro ends; the record of the pomodoro still starts when the pomodoro did. The
     * service refuses the upload (the session ended), so the program keeps the record.
     */
    @Test
    public void withTheAutomaticRestTheRecordStartsWithThePomodoro() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TaskHomeActivity home = AppStart.taskHome();
        BaseAccount account = AppStart.signIn("rester");
        TomatoConfig config = TomatoPrefsKt.getTomatoConfig();
        config.setAutoRest(true);
        // A one-slot holder so the callback can publish the service's answer to the waitFor
        // lambda.
        String[] saved = {null};
        TomatoRequestHelper.INSTANCE.updateSetting(config, new TomatoCallback<String>() {
            @Override public void onSuccess(String data) { saved[0] = data; }
            @Override public void onError(String message) { }
        });
        // The wait ends once the update succeeded, so the setting is saved before the token
        // changes.
        assertNotNull("automatic rest set", AppStart.waitFor(() -> saved[0]));
        // The token is changed only after the setting has been saved, so the setting update still
        // succeeds and the later requests carry the changed token.
        account.info().setAuthToken("ended");

        home.findViewById(R.id.tab_tomato).performClick();
        AppStart.idle(200);
        // before and after bracket the click and the start of the focus screen; the record's start
        // time must fall inside this window.
        long before = System.currentTimeMillis();
        tomato(home).requireView().findViewById(R.id.start_focus).performClick();
        FocusActivity focus = AppStart.started(home, FocusActivity.class);
        long after = System.currentTimeMillis();
        AppStart.idle(300);
        // 25 emulated minutes run the pomodoro to its end; the automatic rest then takes over the
        // container.
        ShadowLooper.idleMainLooper(25, TimeUnit.MINUTES);
        AppStart.idle(200);
        assertTrue("resting", focus.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FocusRestIngFragment);

        // The wait ends once prefs hold at least one item, and returns that list.
        List<PomodoroItem> kept = AppStart.waitFor(() -> TomatoPrefsKt.getPomodoroItems().isEmpty() ? null : TomatoPrefsKt.getPomodoroItems());
        assertNotNull("record kept", kept);
        assertEquals(1, kept.size());
        long start = kept.get(0).getStartTime();
        assertTrue("started with the pomodoro (" + before + ".." + after + "): " + start, start >= before && start <= after);
        // 25 minutes × 60 = 1500 seconds.
        assertEquals(1500, kept.get(0).getActualDuration());
    }

    /**
     * Returns the first TomatoFragment found, or null; callers use it without checking for null.
     */
    private static TomatoFragment tomato(TaskHomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TomatoFragment) return (TomatoFragment) f;
        }
        return null;
    }
}
