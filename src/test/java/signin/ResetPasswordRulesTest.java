package signin;

import static org.junit.Assert.assertNotNull;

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

        ((TextView) page.findViewById(R.id.email_edit_text)).setText(PHONE);
        AppStart.tap(page.findViewById(R.id.submit_input));
        TextView sentTo = page.findViewById(R.id.mobile_sms_sent_text);
        assertNotNull("the page names the number the code went to",
                AppStart.waitFor(() -> sentTo.getText().toString().contains(PHONE) ? true : null));
        String code = SignInJobTest.smsCode(signUpCode);
        ((TextView) page.findViewById(R.id.mobile_captcha_input)).setText(code.equals("000000") ? "000001" : "000000");
        AppStart.tap(page.findViewById(R.id.submit_verify));
        SignInJobTest.assertShown(home.getString(R.string.mobile_otp_verify_fail));
    }
}
