/*
 * Forwards InputValidator's outcome for a reset-password name check to the presenter's view. Every
 * callback casts that view to VerifyView. Success passes on the username and verify token. Invalid
 * input shows two strings joined by a single space. No network and no account each show a string
 * resource; no account shows the unknown-error text.
 */
package app.login;

import com.evernote.util.InputValidator;
import com.obnevio.evertask.R;

class UsernameCheckListener implements InputValidator.ValidationCallback {
    final ResetPasswordPresenter presenter;

    UsernameCheckListener(ResetPasswordPresenter resetPasswordPresenter) {
        this.presenter = resetPasswordPresenter;
    }

    @Override
    public void onSuccess(String currentUsername, String verifyToken) {
        ((VerifyView) this.presenter.view).showUsernameResult(currentUsername, verifyToken);
    }

    @Override
    public void onInvalidInput() {
        ((VerifyView) this.presenter.view).showUsernameError(this.presenter.view.getLandingActivity().getString(R.string.invalid_username_or_email) + " " + this.presenter.view.getLandingActivity().getString(R.string.please_try_again));
    }

    @Override
    public void onNoNetwork() {
        ((VerifyView) this.presenter.view).showErrorStringRes(R.string.network_is_unreachable);
    }

    @Override
    public void onNoAccount() {
        ((VerifyView) this.presenter.view).showErrorStringRes(R.string.unknown_error);
    }
}
