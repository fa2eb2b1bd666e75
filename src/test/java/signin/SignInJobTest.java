package signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.landing.LoginFragment;
import com.evernote.ui.landing.RegistrationFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyPolicyManager;
import com.obnevio.task.mine.TaskMineFragment;
import com.obnevio.task.mine.info.ProfileInfoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.AppStart;

/**
 * From the start: Mine, profile, the landing screen; a new e-mail signs up (and is signed in),
 * signs out, a wrong password shows the error, the right one signs in with the account active on
 * the service's profile (consent stays agreed, links open without the join-group toast).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private static final String EMAIL = "walker@example.com";

    @Test
    public void signUpSignOutAndSignIn() {
        TaskHomeActivity home = AppStart.taskHome();
        AccountManager accounts = AppComponents.accountManager();

        // unknown e-mail: the landing screen offers sign-up
        LandingActivityV7 landing = landing(home);
        continueWith(landing, EMAIL);
        RegistrationFragment signUp = AppStart.waitFor(() ->
                landing.getCurrentFragment() instanceof RegistrationFragment ? (RegistrationFragment) landing.getCurrentFragment() : null);
        assertNotNull("sign-up page", signUp);
        ((TextView) signUp.requireView().findViewById(R.id.landing_email)).setText(EMAIL);
        ((TextView) signUp.requireView().findViewById(R.id.landing_password)).setText(AppStart.PASSWORD);
        signUp.requireView().findViewById(R.id.landing_register_button).performClick();
        assertNotNull("signed in after sign-up", signedIn(accounts));

        // sign out from the profile
        ProfileInfoActivity profile = profile(home);
        profile.findViewById(R.id.task_logout).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull("signed out", AppStart.waitFor(() -> accounts.hasActiveAccount() ? null : true));

        // a known e-mail: the password page; a wrong password shows the error
        LandingActivityV7 again = landing(home);
        continueWith(again, EMAIL);
        LoginFragment login = AppStart.waitFor(() ->
                again.getCurrentFragment() instanceof LoginFragment ? (LoginFragment) again.getCurrentFragment() : null);
        assertNotNull("password page", login);
        ((TextView) login.requireView().findViewById(R.id.landing_username)).setText(EMAIL);
        ((TextView) login.requireView().findViewById(R.id.landing_login_password)).setText("wrong-1");
        login.requireView().findViewById(R.id.landing_sign_in_button).performClick();
        assertNotNull("error shown", AppStart.waitFor(() -> again.msDialogMessage != null
                && again.msDialogMessage.startsWith(again.getString(R.string.invalid_password)) ? true : null));
        assertFalse(accounts.hasActiveAccount());

        // the right one signs in
        ((TextView) login.requireView().findViewById(R.id.landing_login_password)).setText(AppStart.PASSWORD);
        login.requireView().findViewById(R.id.landing_sign_in_button).performClick();
        BaseAccount account = signedIn(accounts);
        assertNotNull("signed in", account);
        // the account takes the service's profile: consent agreed before sign-in stays agreed,
        // and a link opens without the join-group toast
        assertTrue(account.info().isChinaRegion());
        assertTrue("consent stays agreed", PrivacyPolicyManager.isAgreed());
        ShadowToast.reset();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evertask://openTask")).setClass(home, URIBrokerActivity.class);
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        AppStart.idle(300);
        assertNotEquals(home.getString(R.string.dialog_en_account_message_velvitra_toast), ShadowToast.getTextOfLatestToast());
    }

    /** The active account once the sign-in has given it the user's e-mail and token. */
    private static BaseAccount signedIn(AccountManager accounts) {
        return AppStart.waitFor(() -> accounts.hasActiveAccount() && EMAIL.equals(accounts.getAccount().info().getEmail())
                && accounts.getAccount().info().getAuthToken() != null ? accounts.getAccount() : null);
    }

    /** Mine tab, then its account row: signed out, the profile hands on to the landing screen. */
    private static LandingActivityV7 landing(TaskHomeActivity home) {
        home.findViewById(R.id.tab_mine).performClick();
        AppStart.idle(300);
        mine(home).requireView().findViewById(R.id.mine_area_account_info).performClick();
        ProfileInfoActivity profile = AppStart.started(home, ProfileInfoActivity.class);
        return AppStart.started(profile, LandingActivityV7.class);
    }

    private static ProfileInfoActivity profile(TaskHomeActivity home) {
        home.findViewById(R.id.tab_mine).performClick();
        AppStart.idle(300);
        mine(home).requireView().findViewById(R.id.mine_area_account_info).performClick();
        return AppStart.started(home, ProfileInfoActivity.class);
    }

    private static TaskMineFragment mine(TaskHomeActivity home) {
        return AppStart.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskMineFragment && f.isVisible()) return (TaskMineFragment) f;
            }
            return null;
        });
    }

    /** Types the e-mail on the landing page and continues. */
    private static void continueWith(LandingActivityV7 landing, String email) {
        View page = landing.getLandingFragment().requireView();
        ((TextView) page.findViewById(R.id.landing_email)).setText(email);
        page.findViewById(R.id.continue_button).performClick();
    }
}
