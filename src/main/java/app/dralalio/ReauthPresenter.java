/*
 * Checks a re-authentication form and, when it passes, hands the credentials to a background
 * service. reauthenticate runs its checks in order and stops at the first failure with an error on
 * the password fragment: network, a non-null user name, its kind, the password check, and a match
 * against the signed-in accounts. Only then does it enqueue a reauthenticate-for-expunge intent
 * for the matched account's user id.
 */
package app.dralalio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.dralalio.fragment.VerifyPasswordFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import contract.PasswordPresenter;
import contract.PasswordView;
import activation.ActivationResult;

import java.util.Iterator;

public class ReauthPresenter implements PasswordPresenter {
    private Context context;
    private PasswordView view;

    public ReauthPresenter(Context context, PasswordView view) {
        this.context = context;
        this.view = view;
    }

    public void reauthenticate() {
        boolean isNetworkUnavailable = DisplayUtils.isNetworkUnavailable(context);
        if (isNetworkUnavailable) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(R.string.network_is_unreachable, 5);
            return;
        }

        String userNameText = ((VerifyPasswordFragment) view).getUserNameText();

        if (userNameText == null) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(R.string.invalid_username, 5);
            return;
        }

        boolean isValidUsername = true;

        int errorId = 0;

        // Kind 2 maps to the invalid-username message, kind 3 to invalid email, and any kind other
        // than 1 to invalid account; only kind 1 passes.
        int userNameKind = ActivationResult.classify(DisplayUtils.getUsernameKind(userNameText));
        if (userNameKind == ActivationResult.classify(2)) {
            errorId = R.string.invalid_username;
            isValidUsername = false;
        } else if (userNameKind == ActivationResult.classify(3)) {
            errorId = R.string.invalid_email;
            isValidUsername = false;
        } else if (userNameKind != ActivationResult.classify(1)) {
            errorId = R.string.invalid_account;
            isValidUsername = false;
        }

        if (!isValidUsername) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(errorId, 5);
            return;
        }

        String realPassword2 = ((VerifyPasswordFragment) view).getPassword();
        // Only a result of 1 passes; any other value shows the invalid-password error.
        final int checkPasswordResult = DisplayUtils.checkPassword(realPassword2, realPassword2);
        if (checkPasswordResult != 1) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(R.string.expunge_user_invalid_password, 5);
            return;
        }

        // the entered name must match a signed-in account by username, email or the last three characters of its phone number
        BaseAccount currentAccount = null;
        // The first matching account wins, in the order the account manager returns them.
        Iterator iterator = AppComponents.accountManager().getAccounts().iterator();
        while (iterator.hasNext()) {
            final BaseAccount account = (BaseAccount) iterator.next();
            final String phoneNumber = account.getInfo().getBoundMobile();
            if (TextUtils.equals(account.getInfo().getUsername(), userNameText)
                    || TextUtils.equals(account.getInfo().getEmail(), userNameText)
                    || (!TextUtils.isEmpty(phoneNumber)
                    && phoneNumber.length() >= 3
                    && userNameText.endsWith(phoneNumber.substring(phoneNumber.length() - 3)))) {
                currentAccount = account;
                break;
            }
        }
        if (currentAccount == null) {
            ((VerifyPasswordFragment) view).showErrorAndFocus(R.string.expunge_user_current_account_only, 6);
            return;
        }

        // The intent carries the entered name and password for the matched user id; the token
        // extras are explicitly null and the port is 0, so only name and password are supplied.
        Intent reAuthIntent = new Intent("com.obnevio.action.REAUTHENTICATE_FOR_EXPUNGE_USER");
        reAuthIntent.putExtra("clear_prefs", false);
        reAuthIntent.putExtra("userid", currentAccount.getUserId());
        reAuthIntent.putExtra("username", userNameText);
        reAuthIntent.putExtra("password", realPassword2);
        reAuthIntent.putExtra("token_payload", (String) null);
        reAuthIntent.putExtra("bob_auth_token", (String) null);
        reAuthIntent.putExtra("wechat_auth_token", (String) null);
        reAuthIntent.putExtra("cmic_auth_token", (String) null);
        reAuthIntent.putExtra("yx_auth_token", (String) null);
        reAuthIntent.putExtra("port", 0);
        // The work is queued rather than run here, so this method returns before re-authentication
        // finishes and reports no result itself.
        EvernoteJobIntentService.enqueueWork(EvernoteService.class, reAuthIntent);
    }
}
