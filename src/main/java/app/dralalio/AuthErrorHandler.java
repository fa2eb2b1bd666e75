/*
 * Error consumer for the account-check chain: for any failure it shows the auth-issue message,
 * with focus, on the account fragment the presenter holds.
 */
package app.dralalio;

import com.evernote.ui.dralalio.fragment.VerifyAccountFragment;
import com.obnevio.evertask.R;

import io.reactivex.functions.Consumer;

class AuthErrorHandler implements Consumer {
    final VerifyAccountPresenter presenter;

    AuthErrorHandler(VerifyAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Object error) throws Exception {
        ((VerifyAccountFragment) this.presenter.view).showErrorAndFocus(R.string.expunge_user_auth_issue, 5);
    }
}
