package pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.ViewGroup;
import com.evernote.AppPreferences2;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import start.AppStart;

/**
 * The PIN screen's rules: PINs typed differently are not stored; cancelling it closes the guarded
 * screen; the tenth wrong PIN locks the pad, closes the guarded screen and keeps the pad locked,
 * also when the wrong PINs were typed on more than one PIN screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockRulesTest {

    @Test
    public void mismatchCancelAndTooManyWrongPins() {
        TaskHomeActivity home = AppStart.taskHome();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }

        PinLockActivity set = Robolectric.buildActivity(PinLockActivity.class,
                new Intent(home, PinLockActivity.class).putExtra(PinLockActivity.EXTRA_MODE, PinLockActivity.MODE_SET)).setup().get();
        PinLockJobTest.enter(set, "1111");
        PinLockJobTest.enter(set, "2222");
        assertTrue(PinLockJobTest.prompt(set).getText().toString().startsWith("The PINs do not match"));
        assertFalse(PinLockHelper.isPinSet(home));
        PinLockJobTest.enter(set, "2468");
        PinLockJobTest.enter(set, "2468");
        assertTrue(PinLockHelper.isPinSet(home));

        // cancelled: the guarded screen closes
        TaskHomeActivity first = openAfterTimeout();
        Intent ask = Shadows.shadowOf(first).getNextStartedActivity();
        PinLockActivity cancel = Robolectric.buildActivity(PinLockActivity.class, ask).setup().get();
        cancel.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(cancel).getResultCode());
        Shadows.shadowOf(first).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(first.isFinishing());

        // ten wrong PINs: the pad locks, the guarded screen closes, a later PIN screen stays locked
        TaskHomeActivity second = openAfterTimeout();
        PinLockActivity pad = Robolectric.buildActivity(PinLockActivity.class, Shadows.shadowOf(second).getNextStartedActivity()).setup().get();
        for (int i = 1; i < PinLockHelper.MAX_INCORRECT_ATTEMPTS_ALLOWED; i++) {
            PinLockJobTest.enter(pad, "0000");
        }
        assertFalse(PinLockHelper.isPinPadLocked(home));
        PinLockJobTest.enter(pad, "0000");
        assertTrue(PinLockHelper.isPinPadLocked(home));
        assertTrue(AppStart.waitFor(() -> second.isFinishing() ? second : null) != null);
        PinLockActivity later = Robolectric.buildActivity(PinLockActivity.class, new Intent(home, PinLockActivity.class)).setup().get();
        assertFalse(((EditText) ((ViewGroup) ((ViewGroup) later.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).isEnabled());
    }

    /** Wrong PINs count across PIN screens: nine on one that is cancelled and one on the next lock the pad. */
    @Test
    public void wrongPinsCountAcrossScreens() {
        TaskHomeActivity home = AppStart.taskHome();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }
        PinLockActivity set = Robolectric.buildActivity(PinLockActivity.class,
                new Intent(home, PinLockActivity.class).putExtra(PinLockActivity.EXTRA_MODE, PinLockActivity.MODE_SET)).setup().get();
        PinLockJobTest.enter(set, "2468");
        PinLockJobTest.enter(set, "2468");

        PinLockActivity pad = Robolectric.buildActivity(PinLockActivity.class, Shadows.shadowOf(openAfterTimeout()).getNextStartedActivity()).setup().get();
        for (int i = 1; i < PinLockHelper.MAX_INCORRECT_ATTEMPTS_ALLOWED; i++) {
            PinLockJobTest.enter(pad, "0000");
        }
        pad.onBackPressed();
        PinLockActivity next = Robolectric.buildActivity(PinLockActivity.class, Shadows.shadowOf(openAfterTimeout()).getNextStartedActivity()).setup().get();
        PinLockJobTest.enter(next, "0000");
        assertTrue(PinLockHelper.isPinPadLocked(home));
    }

    /** The task home opened again once the PIN timeout has passed since the app was last used. */
    private static TaskHomeActivity openAfterTimeout() {
        AppPreferences2.writeLongToFile("pin_timeout_settings", "TIME_WHEN_BACKGROUNDED", System.currentTimeMillis() - 6 * 60_000L);
        return Robolectric.buildActivity(TaskHomeActivity.class).setup().get();
    }
}
