package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.dralalio.activity.VerifyAccountActivity;
import com.evernote.ui.dralalio.activity.VerifyBindedPhoneActivity;
import com.evernote.ui.dralalio.activity.VerifyPasswordActivity;
import com.evernote.ui.dralalio.activity.VerifyUserInfoActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.landing.MobileCreateFragment;
import com.evernote.util.AppComponents;
import com.evernote.util.PasswordResetHelper;
import com.obnevio.evertask.R;
import com.obnevio.task.mine.setting.ProfileSettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/** Deleting the account (its own JVM: each start needs one); see SignInJobTest's helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountJobTest {

    private static final String PHONE = "13900139000";

    /**
     * Mine, settings, the account screen's "expunge user" (a business account only gets the business
     * message): the number, then the password (a wrong
     * one shows its error), then the code of the bound-phone check (a wrong one is refused): the
     * service deletes the account, the program is signed out and the number is unknown again.
     */
    @Test
    public void deleteAccountWithPasswordAndCode() {
        TaskHomeActivity home = AppStart.taskHome();
        String signUpCode = SignInJobTest.phoneSignUp(home, PHONE);

        home.findViewById(R.id.tab_mine).performClick();
        AppStart.idle(300);
        home.findViewById(R.id.mine_settings).performClick();
        ProfileSettingsActivity settings = AppStart.started(home, ProfileSettingsActivity.class);
        settings.findViewById(R.id.task_profile_manage_account).performClick();
        EvernotePreferenceActivity prefs = AppStart.started(settings, EvernotePreferenceActivity.class);
        while (shadowOf(prefs).getNextStartedActivity() != null) {
            // what the sign-in opened (the landing's next screen) is not this job's
        }
        PreferenceFragment account = (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
        ListView rows = account.getView().findViewById(android.R.id.list);

        // a business account is only told how business accounts are removed: no steps start
        AppComponents.accountManager().getActiveAccount().info().setBusinessId(1, true);
        rows.performItemClick(null, 1, 1);
        SignInJobTest.assertShown(home.getString(R.string.expunge_user_business_type));
        assertNull(shadowOf(prefs).getNextStartedActivity());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppComponents.accountManager().getActiveAccount().info().setBusinessId(0, true);
        rows.performItemClick(null, 1, 1);

        // the account step: the number
        VerifyAccountActivity step1 = AppStart.started(prefs, VerifyAccountActivity.class);
        AppStart.tap(step1, R.id.ev_user_name);
        ((TextView) step1.findViewById(R.id.ev_user_name)).setText(PHONE);
        AppStart.tap(step1, R.id.tv_confirm);

        // the password step: a wrong password shows its error, the right one goes on
        VerifyPasswordActivity step2 = AppStart.started(step1, VerifyPasswordActivity.class);
        AppStart.tap(step2, R.id.et_password);
        ((TextView) step2.findViewById(R.id.et_password)).setText("wrong-22");
        AppStart.tap(step2, R.id.tv_confirm);
        SignInJobTest.assertShown(home.getString(R.string.expunge_user_invalid_password));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ((TextView) step2.findViewById(R.id.et_password)).setText(AppStart.PASSWORD);
        AppStart.tap(step2, R.id.tv_confirm);

        // the info step asks the bound-phone check for its code
        VerifyUserInfoActivity step3 = AppStart.started(step2, VerifyUserInfoActivity.class);
        button((ViewGroup) step3.findViewById(R.id.fragment_container)).performClick();
        Intent ask = AppStart.waitFor(() -> shadowOf(step3).getNextStartedActivity());
        assertEquals(VerifyBindedPhoneActivity.class.getName(), ask.getComponent().getClassName());
        VerifyBindedPhoneActivity phone = Robolectric.buildActivity(VerifyBindedPhoneActivity.class, ask).setup().get();
        AppStart.tap(phone, R.id.et_phone_number);
        ((TextView) phone.findViewById(R.id.et_phone_number)).setText(PHONE);
        AppStart.tap(phone, R.id.tv_captcha_info);
        String code = SignInJobTest.smsCode(signUpCode);
        // the page keeps the session the code was sent in once the answer is back
        assertNotNull(AppStart.waitFor(() -> PasswordResetHelper.getSessionId(PHONE).isEmpty() ? null : true));
        AppStart.idle(300);
        AppStart.tap(phone, R.id.et_captcha);
        ((TextView) phone.findViewById(R.id.et_captcha)).setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        AppStart.tap(phone, R.id.tv_expunge_user);
        SignInJobTest.assertShown(home.getString(R.string.reset_password_fail_otp));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ((TextView) phone.findViewById(R.id.et_captcha)).setText(code);
        AppStart.tap(phone, R.id.tv_expunge_user);
        assertNotNull("code accepted", AppStart.waitFor(() -> phone.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        shadowOf(step3).receiveResult(ask, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());

        // deleted: the program is signed out and the number is unknown to the service
        SignInJobTest.assertShown(home.getString(R.string.expunge_user_success));
        assertNotNull("signed out", AppStart.waitFor(() -> AppComponents.accountManager().hasActiveAccount() ? null : true));
        LandingActivityV7 landing = SignInJobTest.landing(home);
        SignInJobTest.continueWith(landing, PHONE);
        assertNotNull("the number signs up anew", AppStart.waitFor(() -> landing.getCurrentFragment() instanceof MobileCreateFragment ? true : null));
    }

    private static View button(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof Button ? child : child instanceof ViewGroup ? button((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
