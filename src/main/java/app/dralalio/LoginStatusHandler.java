/*
 * Success consumer for the account-check chain: it turns the email-check result's login status
 * into either opening the password screen or an error message id. The PASSWORD status with a known
 * identity launches the password-verify activity, carrying the user name and an expunge-params
 * object built from that identity; every other path picks a string id. A zero id means no error,
 * so the final step shows an error only when one was chosen.
 */
package app.dralalio;

import android.content.Context;
import android.content.Intent;

import com.evernote.ui.dralalio.activity.VerifyPasswordActivity;
import com.evernote.ui.dralalio.fragment.VerifyAccountFragment;
import com.obnevio.evertask.R;

import io.reactivex.functions.Consumer;
import identity.EmailCheckResult;
import identity.ExpungeUserParams;
import identity.IdentityInfo;
import identity.IdentityStatus;

class LoginStatusHandler implements Consumer {
    final VerifyAccountPresenter presenter;
    final String userName;

    LoginStatusHandler(VerifyAccountPresenter presenter, String userName) {
        this.presenter = presenter;
        this.userName = userName;
    }

    @Override
    public void accept(Object value) throws Exception {
        EmailCheckResult checkResult = (EmailCheckResult) value;
        int errorId;
        switch (checkResult.getLoginStatus()) {
            case PASSWORD:
                IdentityInfo identityInfo = checkResult.getIdentityInfo();
                if (identityInfo != null && identityInfo.getIdentity() != null) {
                    // Zero marks the success path, so the check after the switch shows nothing.
                    errorId = 0;
                    ExpungeUserParams params = new ExpungeUserParams();
                    params.setIdentity(identityInfo.getIdentity().getContent());
                    params.setIdentityType(identityInfo.getIdentity().getType().name());
                    VerifyAccountFragment fragment = (VerifyAccountFragment) presenter.view;
                    Context context = fragment.getContext();
                    int requestCode = VerifyPasswordActivity.REQUEST_CODE;
                    // The user name and the params travel under these two string keys, and a
                    // receiver must read the same keys.
                    Intent intent = new Intent(context, VerifyPasswordActivity.class).putExtra("user_name_extra", userName);
                    intent.putExtra("expunge_user_param_extra", params);
                    fragment.startActivity(intent);
                } else {
                    errorId = R.string.invalid_account;
                }
                break;
            case INVALID_FORMAT:
                boolean isVirtualPhone;
                // A missing identity info or identity counts as not a virtual phone, so the
                // generic mobile error is shown.
                if (checkResult.getIdentityInfo() != null && checkResult.getIdentityInfo().getIdentity() != null) {
                    isVirtualPhone = checkResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE;
                } else {
                    isVirtualPhone = false;
                }

                if (isVirtualPhone) {
                    errorId = R.string.landing_not_found_mobile_phone;
                } else {
                    errorId = R.string.mobile_landing_error;
                }
                break;
            // Any other login status falls through to the username-not-found message.
            default:
                errorId = R.string.landing_not_found_username_desc;
        }

        if (errorId != 0) {
            ((VerifyAccountFragment) presenter.view).showErrorAndFocus(errorId, 5);
        }

    }
}
