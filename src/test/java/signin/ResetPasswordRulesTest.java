/*
 * Signs up a phone number, signs out, opens the reset page and checks two refusals there, each
 * shown as a dialog with its own message: an e-mail the service does not know, and a wrong code.
 */
package signin;

import android.view.View;
import android.widget.TextView;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.landing.ResetPasswordFragment;
import com.obnevio.evertask.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.AppStart;

/** The reset page shows its errors: an e-mail the service doesn't know, a wrong text-message code. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordRulesTest {

    private static final String PHONE = "13700137000";

    @Test
    public void unknownEmailAndWrongCodeShowTheirErrors() {
        TaskHomeActivity home = AppStart.taskHome();
        String signUpCode = SignInJobTest.phoneSignUp(home, PHONE);
        SignInJobTest.signOut(home);
        ResetPasswordFragment<?> reset = SignInJobTest.resetPage(home, PHONE);
        View page = reset.requireView();

        ((TextView) page.findViewById(R.id.email_edit_text)).setText("nobody@example.com");
        AppStart.tap(page.findViewById(R.id.submit_input));
        SignInJobTest.assertShown(home.getString(R.string.reset_password_notfound));

        // The sign-up code is passed as the previous one, so the wait only returns a fresh code
        // sent for the reset.
        String code = SignInJobTest.resetCode(page, PHONE, signUpCode);
        ((TextView) page.findViewById(R.id.mobile_captcha_input)).setText(code.equals("000000") ? "000001" : "000000");
        // The code just typed always differs from the sent one: "000001" if "000000" was sent,
        // else "000000".
        AppStart.tap(page.findViewById(R.id.submit_verify));
        SignInJobTest.assertShown(home.getString(R.string.mobile_otp_verify_fail));
    }
}
