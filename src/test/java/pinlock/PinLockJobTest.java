/*
 * Sets a PIN through the passcode page of the settings list, then opens the task home again after
 * the timeout has passed and works the PIN screen that it starts. The pad helpers reach the PIN
 * screen's prompt, entry field and OK button by their position in its first content view; they are
 * package-visible so that PinLockRulesTest reuses them. The settings controller is paused and
 * restarted around the PIN screen the way it would be while another activity sits in front of it.
 */
package pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.evernote.AppPreferences2;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.obnevio.evertask.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import start.AppStart;

/**
 * PIN lock: the security settings (the settings list's passcode page) set a PIN; coming back to
 * the task home after the timeout, the PIN screen asks for it, refuses a wrong one and lets the
 * right one in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockJobTest {

    @Test
    public void pinSetIsAskedForAfterLeavingAndAWrongOneIsRefused() {
        AppStart.taskHome();
        AppStart.signIn("locked");
        // the settings list (Mine's settings) opens the passcode page
        ActivityController<EvernotePreferenceActivity> settings = Robolectric.buildActivity(EvernotePreferenceActivity.class).setup();
        EvernotePreferenceActivity pages = settings.get();
        // Every header is checked and the loop does not break; the click goes to the row whose
        // title matches the passcode string.
        for (int i = 0; i < pages.getListAdapter().getCount(); i++) {
            PreferenceActivity.Header page = (PreferenceActivity.Header) pages.getListAdapter().getItem(i);
            if (pages.getString(R.string.passcode).contentEquals(page.getTitle(pages.getResources()))) {
                pages.getListView().performItemClick(null, i, 0);
            }
        }
        SecurityPreferenceFragment security = (SecurityPreferenceFragment) AppStart.waitFor(pages::getCurrentFragment);
        SwitchPreference passcode = (SwitchPreference) security.findPreference("PIN_ENABLED_SWITCH");
        assertFalse(passcode.isChecked());
        ListView list = security.getView().findViewById(android.R.id.list);
        // Clicking the first row of the security list starts the PIN-setting screen, as the next
        // step expects.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // the new PIN, typed twice
        PinLockActivity set = AppStart.started(settings.get(), PinLockActivity.class);
        settings.pause().stop();
        // The new PIN is typed twice, and the screen finishes only after the second entry matches
        // the first.
        enter(set, "1234");
        enter(set, "1234");
        assertTrue(set.isFinishing());
        settings.restart().resume();
        assertTrue(passcode.isChecked());
        // The settings activity was only stopped and resumed within the timeout, so no PIN screen
        // may be started.
        assertNull("no PIN asked within the timeout", Shadows.shadowOf(settings.get()).getNextStartedActivity());

        // leave, and come back to the task home after more than the timeout (5 minutes)
        settings.pause().stop();
        // The backgrounded time is set 6 minutes back: 6 × 60,000 ms is 360,000 ms, past the
        // 5-minute timeout.
        AppPreferences2.writeLongToFile("pin_timeout_settings", "TIME_WHEN_BACKGROUNDED", System.currentTimeMillis() - 6 * 60_000L);
        TaskHomeActivity back = Robolectric.buildActivity(TaskHomeActivity.class).setup().get();
        Intent ask = Shadows.shadowOf(back).getNextStartedActivity();
        // A free account may first be shown the upsell screen, so one intent is skipped if it is
        // that one.
        if (ask != null && UpsellDialogActivity.class.getName().equals(ask.getComponent().getClassName())) {
            ask = Shadows.shadowOf(back).getNextStartedActivity(); // the upsell a free account gets once signed in
        }
        assertNotNull("PIN asked", ask);
        assertEquals(PinLockActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(PinLockActivity.MODE_UNLOCK, ask.getIntExtra(PinLockActivity.EXTRA_MODE, -1));
        PinLockActivity unlock = Robolectric.buildActivity(PinLockActivity.class, ask).setup().get();
        enter(unlock, "9999");
        assertFalse("wrong PIN refused", unlock.isFinishing());
        assertTrue(prompt(unlock).getText().toString().startsWith("Wrong PIN"));
        enter(unlock, "1234");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(unlock).getResultCode());
        // The OK result is delivered to the task home by hand, because the PIN screen was built
        // directly and is not linked to the home; the home must stay open.
        Shadows.shadowOf(back).receiveResult(ask, Activity.RESULT_OK, null);
        assertFalse(back.isFinishing());
    }

    /**
     * Child 0 of the pad is the prompt, where mismatch and wrong-PIN messages appear.
     */
    static TextView prompt(PinLockActivity pin) {
        return (TextView) pad(pin).getChildAt(0);
    }

    /** Types {@code pin} into the PIN screen and taps OK. */
    static void enter(PinLockActivity pin, String digits) {
        ((EditText) pad(pin).getChildAt(1)).setText(digits);
        // Child 1 is the entry field and child 2 is the OK button; these positions hold only as
        // long as the screen's layout keeps this order.
        pad(pin).getChildAt(2).performClick();
    }

    private static ViewGroup pad(PinLockActivity pin) {
        return (ViewGroup) ((ViewGroup) pin.findViewById(android.R.id.content)).getChildAt(0);
    }
}
