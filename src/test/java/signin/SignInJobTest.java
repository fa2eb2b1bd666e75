package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.landing.LoginFragment;
import com.evernote.ui.landing.MobileCreateFragment;
import com.evernote.ui.landing.RegistrationFragment;
import com.evernote.ui.landing.ResetPasswordFragment;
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
 * From the start: Mine, profile, the landing screen; a new e-mail signs up (and is signed in, also
 * on the next start), signs out, a wrong password shows the error, the right one signs in with
 * the account active on the service's profile (consent stays agreed, links open without the
 * join-group toast). Its helpers also serve the phone sign-in tests of this package.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private static final String EMAIL = "walker@example.com";

    @Test
    public void signUpSignOutAndSignIn() {
        TaskHomeActivity home = AppStart.taskHome();
        AccountManager accounts = AppComponents.accountManager();

        // unknown e-mail: the landing screen offers sign-up; the next start finds the account
        signUp(home, EMAIL);
        accounts.reset();
        assertNotNull("signed in on the next start", signedIn(accounts, EMAIL));

        // the profile shows its one title; its toolbar's back arrow leaves it
        ProfileInfoActivity shown = profile(home);
        assertEquals(shown.getString(R.string.title_profile_info), AppStart.toolbarTitle(shown));
        AppStart.tapBack(shown);
        assertTrue("the arrow leaves the profile", shown.isFinishing());

        // sign out from the profile
        signOut(home);

        // a known e-mail: the password page; a wrong password shows the error
        LandingActivityV7 again = landing(home);
        continueWith(again, EMAIL);
        LoginFragment login = AppStart.waitFor(() ->
                again.getCurrentFragment() instanceof LoginFragment ? (LoginFragment) again.getCurrentFragment() : null);
        assertNotNull("password page", login);
        signInWith(login, EMAIL, "wrong-1");
        assertNotNull("error shown", AppStart.waitFor(() -> again.msDialogMessage != null
                && again.msDialogMessage.startsWith(again.getString(R.string.invalid_password)) ? true : null));
        assertFalse(accounts.hasActiveAccount());

        // the right one signs in
        signInWith(login, EMAIL, AppStart.PASSWORD);
        BaseAccount account = signedIn(accounts, EMAIL);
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

    /**
     * E-mail sign-up: an unknown e-mail on the landing page leads to the sign-up page; with a
     * password it creates the account, which is signed in and returned.
     */
    public static BaseAccount signUp(TaskHomeActivity home, String email) {
        LandingActivityV7 landing = landing(home);
        continueWith(landing, email);
        RegistrationFragment signUp = AppStart.waitFor(() ->
                landing.getCurrentFragment() instanceof RegistrationFragment ? (RegistrationFragment) landing.getCurrentFragment() : null);
        assertNotNull("sign-up page", signUp);
        ((TextView) signUp.requireView().findViewById(R.id.landing_email)).setText(email);
        ((TextView) signUp.requireView().findViewById(R.id.landing_password)).setText(AppStart.PASSWORD);
        AppStart.tap(turnedTo(signUp.requireView()).findViewById(R.id.landing_register_button));
        BaseAccount account = signedIn(AppComponents.accountManager(), email);
        assertNotNull("signed in after sign-up", account);
        return account;
    }

    /**
     * Phone sign-up: an unknown number on the landing page leads to the phone page; the code the
     * service sends and a password create the account, which is signed in. Returns the code.
     */
    static String phoneSignUp(TaskHomeActivity home, String phone) {
        LandingActivityV7 landing = landing(home);
        continueWith(landing, phone);
        MobileCreateFragment<?> signUp = AppStart.waitFor(() ->
                landing.getCurrentFragment() instanceof MobileCreateFragment ? (MobileCreateFragment<?>) landing.getCurrentFragment() : null);
        assertNotNull("phone sign-up page", signUp);
        View page = signUp.requireView();
        AppStart.tap(turnedTo(page).findViewById(R.id.landing_generate_captcha));
        assertNotNull("code sent", AppStart.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.mobile_sent_sms_ok)) ? true : null));
        String code = smsCode(null);
        ((TextView) page.findViewById(R.id.mobile_captcha_input)).setText(code);
        ((TextView) page.findViewById(R.id.mobile_password_text)).setText(AppStart.PASSWORD);
        AppStart.tap(page.findViewById(R.id.mobile_sign_up_button));
        assertNotNull("signed in after phone sign-up", signedIn(AppComponents.accountManager(), phone));
        return code;
    }

    /** The last code the service sent by text message, once it differs from {@code previous}. */
    static String smsCode(String previous) {
        return AppStart.waitFor(() -> {
            String code = AppStart.standInCode("sms");
            return code.equals(previous) ? null : code;
        });
    }

    /**
     * On the reset page: submits the number and, once the page names it as the code's recipient (the
     * program holds that send's session then), the code sent to it.
     */
    static String resetCode(View page, String phone, String previous) {
        ((TextView) page.findViewById(R.id.email_edit_text)).setText(phone);
        AppStart.tap(page.findViewById(R.id.submit_input));
        TextView sentTo = page.findViewById(R.id.mobile_sms_sent_text);
        assertNotNull("the page names the number the code went to",
                AppStart.waitFor(() -> sentTo.getText().toString().contains(phone) ? true : null));
        return smsCode(previous);
    }

    /** Signed out: the landing page, the login's password page, its reset link. */
    static ResetPasswordFragment<?> resetPage(TaskHomeActivity home, String login) {
        LandingActivityV7 landing = landing(home);
        continueWith(landing, login);
        LoginFragment password = AppStart.waitFor(() ->
                landing.getCurrentFragment() instanceof LoginFragment ? (LoginFragment) landing.getCurrentFragment() : null);
        assertNotNull("password page", password);
        AppStart.tap(turnedTo(password.requireView()).findViewById(R.id.landing_reset_password));
        ResetPasswordFragment<?> reset = AppStart.waitFor(() -> landing.getCurrentFragment() instanceof ResetPasswordFragment
                ? (ResetPasswordFragment<?>) landing.getCurrentFragment() : null);
        assertNotNull("reset page", reset);
        return reset;
    }

    /** Waits for a dialog showing {@code message}. */
    static void assertShown(String message) {
        String[] shown = {null};
        AppStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d != null && d.isShowing() ? d.findViewById(android.R.id.message) : null;
            shown[0] = text == null ? null : text.getText().toString();
            return message.equals(shown[0]) ? true : null;
        });
        assertEquals("dialog shown", message, shown[0]);
    }

    /** Signs out from the profile. */
    public static void signOut(TaskHomeActivity home) {
        ProfileInfoActivity profile = profile(home);
        AppStart.tap(profile, R.id.task_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull("signed out", AppStart.waitFor(() -> AppComponents.accountManager().hasActiveAccount() ? null : true));
    }

    static void signInWith(LoginFragment login, String name, String password) {
        ((TextView) login.requireView().findViewById(R.id.landing_username)).setText(name);
        ((TextView) login.requireView().findViewById(R.id.landing_login_password)).setText(password);
        AppStart.tap(turnedTo(login.requireView()).findViewById(R.id.landing_sign_in_button));
    }

    /** The active account once the sign-in has given it the user's e-mail (or number) and token. */
    static BaseAccount signedIn(AccountManager accounts, String login) {
        return AppStart.waitFor(() -> accounts.hasActiveAccount() && accounts.getAccount().info().getAuthToken() != null
                && (login.equals(accounts.getAccount().info().getEmail()) || login.equals(accounts.getAccount().info().getUsername()))
                ? accounts.getAccount() : null);
    }

    /** Mine tab, then its account row: signed out, the profile hands on to the landing screen. */
    static LandingActivityV7 landing(TaskHomeActivity home) {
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

    /**
     * The landing's pager turns to a page by a scroll that ends as the screen draws it; Robolectric
     * draws nothing, so the window is drawn once the turn's time has passed (a touch during the
     * turn stops it instead of reaching the page).
     */
    private static View turnedTo(View page) {
        AppStart.idle(600);
        View window = page.getRootView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return page;
    }

    /** Types the e-mail on the landing page and continues. */
    static void continueWith(LandingActivityV7 landing, String email) {
        View page = landing.getLandingFragment().requireView();
        ((TextView) page.findViewById(R.id.landing_email)).setText(email);
        AppStart.tap(page.findViewById(R.id.continue_button));
    }
}
