package signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.evernote.client.AccountManager;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.landing.LoginFragment;
import com.evernote.ui.landing.ResetPasswordFragment;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import start.AppStart;

/** The phone sign-in job (a class of its own: each start needs its own JVM); see SignInJobTest's helpers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInJobTest {

    private static final String PHONE = "13800138000";
    private static final String NEW_PASSWORD = "Harbor-77";

    /**
     * An unknown number signs up with the code the service sends and is signed in; signed out, the
     * password page's reset sets a new password by phone: the old one is refused, the new one signs in.
     */
    @Test
    public void phoneSignUpAndPasswordReset() {
        TaskHomeActivity home = AppStart.taskHome();
        AccountManager accounts = AppComponents.accountManager();
        String signUpCode = SignInJobTest.phoneSignUp(home, PHONE);
        SignInJobTest.signOut(home);

        // the reset page: the number, the code sent to it, the new password twice
        ResetPasswordFragment<?> reset = SignInJobTest.resetPage(home, PHONE);
        LandingActivityV7 landing = (LandingActivityV7) reset.requireActivity();
        View page = reset.requireView();
        String code = SignInJobTest.resetCode(page, PHONE, signUpCode);
        ((TextView) page.findViewById(R.id.mobile_captcha_input)).setText(code);
        AppStart.tap(page.findViewById(R.id.submit_verify));
        View last = page.findViewById(R.id.reset_final);
        assertNotNull("new password step", AppStart.waitFor(() -> last.getVisibility() == View.VISIBLE ? true : null));
        ((TextView) last.findViewById(R.id.mobile_reset_pwd1)).setText(NEW_PASSWORD);
        ((TextView) last.findViewById(R.id.mobile_reset_pwd2)).setText(NEW_PASSWORD);
        AppStart.tap(last.findViewById(R.id.submit_final_reset));
        SignInJobTest.assertShown(home.getString(R.string.reset_password_ok_desc));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // back on the password page: the old password is refused, the new one signs in
        LoginFragment login = AppStart.waitFor(() ->
                landing.getCurrentFragment() instanceof LoginFragment ? (LoginFragment) landing.getCurrentFragment() : null);
        assertNotNull("password page", login);
        SignInJobTest.signInWith(login, PHONE, AppStart.PASSWORD);
        assertNotNull("old password refused", AppStart.waitFor(() -> landing.msDialogMessage != null
                && landing.msDialogMessage.startsWith(landing.getString(R.string.invalid_password)) ? true : null));
        assertFalse(accounts.hasActiveAccount());
        SignInJobTest.signInWith(login, PHONE, NEW_PASSWORD);
        assertNotNull("signed in with the new password", SignInJobTest.signedIn(accounts, PHONE));
    }
}
