package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.calendar.SystemCalendar;
import com.evernote.AppPreferences;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.obnevio.evertask.R;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.task.mine.TaskMineFragment;
import com.obnevio.task.mine.WeChatIdentifyActivity;
import com.obnevio.task.mine.about.ProfileAboutActivity;
import com.obnevio.task.mine.info.ProfileInfoActivity;
import com.obnevio.task.mine.setting.DarkModelActivity;
import com.obnevio.task.mine.setting.ProfileSettingsActivity;
import com.obnevio.vip.ui.TimePaymentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/**
 * The mine tab without an account: the calendar switch and the dark mode setting are stored and
 * read back; upgrade, about and settings open their screens, whose rows show their labels and
 * open theirs, each showing one title and left by its toolbar's back arrow; the profile entry
 * asks to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    @Test
    public void mineTabEntriesOpenTheirScreens() {
        TaskHomeActivity home = AppStart.taskHome();
        home.findViewById(R.id.tab_mine).performClick();
        TaskMineFragment tab = AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskMineFragment && f.isVisible()) return (TaskMineFragment) f;
            }
            return null;
        });
        assertNotNull("mine tab shown", tab);
        View root = tab.requireView();

        // system calendar: without the permission the switch asks for it and stays off
        SwitchCompat calendar = root.findViewById(R.id.switch_subscribe_system_calednar);
        calendar.performClick();
        assertFalse(calendar.isChecked());
        assertFalse(SystemCalendar.isSystemCalendarSubscribed(home));
        assertFalse("the refused choice is not stored", AppPreferences.isSubscribeSystemCalendar.value());
        // once granted, switching on is stored and read by the calendar's event loading
        Shadows.shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        calendar.performClick();
        assertTrue(calendar.isChecked());
        assertTrue(SystemCalendar.isSystemCalendarSubscribed(home));

        // no paid plan: the upgrade row shows and opens the payment screen with its privileges
        assertEquals(View.VISIBLE, root.findViewById(R.id.upgrade_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.premium_view).getVisibility());
        root.findViewById(R.id.upgrade_view).performClick();
        TimePaymentActivity pay = AppStart.started(home, TimePaymentActivity.class);
        RecyclerView privileges = pay.findViewById(R.id.privileges_list);
        assertEquals(6, privileges.getAdapter().getItemCount());
        // offline the store offers nothing to buy; the account stays unpaid
        assertTrue(AppStart.waitFor(() -> pay.viewModel.getSkuDetails().getValue()).isEmpty());
        pay.finish();
        assertEquals(View.VISIBLE, root.findViewById(R.id.upgrade_view).getVisibility());

        // about: each row shows its label and opens its page or dialog
        root.findViewById(R.id.mine_about).performClick();
        ProfileAboutActivity about = AppStart.started(home, ProfileAboutActivity.class);
        assertEquals(about.getString(R.string.title_profile_about), AppStart.toolbarTitle(about));
        assertEquals(about.getString(R.string.free_trial_terms), tap(about, R.id.task_profile_agreement));
        assertEquals(WebActivity.class.getName(), Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertEquals(about.getString(R.string.free_trial_privacy), tap(about, R.id.task_profile_privacy));
        assertEquals(WebActivity.class.getName(), Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertEquals(about.getString(R.string.activity_log), tap(about, R.id.task_profile_log));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Contact us", tap(about, R.id.task_profile_contact));
        assertEquals(about.getString(R.string.contact_us_info), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Feedback", tap(about, R.id.task_profile_commit_question));
        assertEquals(WebActivity.class.getName(), Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // its toolbar's back arrow leaves it
        AppStart.tapBack(about);
        assertTrue("the arrow leaves About", about.isFinishing());

        // update check: offline there is no newer version; the row shows the version again
        TextView version = root.findViewById(R.id.mine_current_version);
        String shown = version.getText().toString();
        root.findViewById(R.id.mine_update_check_layout).performClick();
        assertEquals(home.getString(R.string.checking_for_updates), version.getText().toString());
        assertNotNull(AppStart.waitFor(() -> version.getText().toString().equals(shown) ? "" : null));
        assertEquals(home.getString(R.string.redesign_toast_no_upgrade), ShadowToast.getTextOfLatestToast());

        // messages and WeChat
        root.findViewById(R.id.mine_msg_container).performClick();
        MineMessageActivity messages = AppStart.started(home, MineMessageActivity.class);
        assertFalse(messages.isFinishing());
        root.findViewById(R.id.profile_wechat).performClick();
        WeChatIdentifyActivity wechat = AppStart.started(home, WeChatIdentifyActivity.class);
        assertFalse(wechat.isFinishing());

        // the profile entry without an account opens sign-in
        root.findViewById(R.id.mine_area_account_info).performClick();
        ProfileInfoActivity profile = AppStart.started(home, ProfileInfoActivity.class);
        assertTrue(profile.isFinishing());
        LandingActivityV7 landing = AppStart.started(profile, LandingActivityV7.class);
        assertFalse(landing.isFinishing());

        // settings -> manage account: the account preference screen shows its rows
        root.findViewById(R.id.mine_settings).performClick();
        ProfileSettingsActivity settings = AppStart.started(home, ProfileSettingsActivity.class);
        assertEquals(settings.getString(R.string.title_profile_setting), AppStart.toolbarTitle(settings));
        assertEquals("Notifications", label(settings, R.id.switch_enable_notification));
        assertEquals(settings.getString(R.string.dark_model_title), label(settings, R.id.task_profile_dark));
        assertEquals("Manage account", label(settings, R.id.task_profile_manage_account));
        assertTrue("the toolbar on top", settings.findViewById(R.id.mine_toolbar).getBottom() <= settings.findViewById(R.id.switch_enable_notification).getTop());
        settings.findViewById(R.id.task_profile_manage_account).performClick();
        EvernotePreferenceActivity prefs = AppStart.started(settings, EvernotePreferenceActivity.class);
        PreferenceFragment account = (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
        assertTrue(account instanceof AccountInfoPreferenceFragment);
        assertTrue(account.getView().isShown());
        assertTrue(account.getPreferenceScreen().getPreferenceCount() > 0);
        assertEquals("Account info", AppStart.toolbarTitle(prefs));
        AppStart.tapBack(prefs);
        assertTrue("the arrow leaves Manage account", prefs.isFinishing());
        AppStart.tapBack(settings);
        assertTrue("the arrow leaves Settings", settings.isFinishing());
        root.findViewById(R.id.mine_settings).performClick();
        settings = AppStart.started(home, ProfileSettingsActivity.class);

        // settings -> dark mode: picking dark and applying it is stored, applied and shown again
        settings.findViewById(R.id.task_profile_dark).performClick();
        DarkModelActivity dark = AppStart.started(settings, DarkModelActivity.class);
        ((RadioGroup) dark.findViewById(R.id.rg_dark)).check(R.id.rb_dark_model);
        AlertDialog restart = (AlertDialog) AppStart.waitFor(ShadowDialog::getLatestDialog);
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(100);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // the app restarts in the new mode; the dark mode screen shows the stored choice
        DarkModelActivity again = Robolectric.buildActivity(DarkModelActivity.class).setup().get();
        assertEquals(R.id.rb_dark_model, ((RadioGroup) again.findViewById(R.id.rg_dark)).getCheckedRadioButtonId());
        assertEquals(again.getString(R.string.dark_model_title), AppStart.toolbarTitle(again));
        AppStart.tapBack(again);
        assertTrue("the arrow leaves Dark mode", again.isFinishing());
    }

    /** The label a row shows (its own text or its first child's), once laid out with room to be tapped. */
    private static String label(Activity screen, int row) {
        View view = AppStart.waitFor(() -> screen.findViewById(row).getHeight() > 0 ? screen.findViewById(row) : null);
        assertNotNull("the row has room to be tapped", view);
        return ((TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0))).getText().toString();
    }

    /** Taps a row and returns its label. */
    private static String tap(Activity screen, int row) {
        String label = label(screen, row);
        screen.findViewById(row).performClick();
        return label;
    }
}
