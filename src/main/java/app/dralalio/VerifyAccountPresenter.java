/*
 * Checks an entered account name and routes the result to the password screen or an error. After
 * network and name-kind checks, it uses a cached bootstrap result or fetches one on an IO thread,
 * then looks up the name through that result. The lookup's outcome goes to LoginStatusHandler on
 * the main thread, and any failure, including a missing bootstrap result, goes to
 * AuthErrorHandler.
 */
package app.dralalio;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.BaseSession2;
import com.evernote.client.EvernoteService;
import com.evernote.ui.dralalio.fragment.VerifyAccountFragment;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

import contract.AccountPresenter;
import contract.AccountView;
import activation.ActivationResult;
import identity.EmailCheckResult;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class VerifyAccountPresenter implements AccountPresenter {
    private Context context;
    AccountView view;

    public VerifyAccountPresenter(Context context, AccountView view) {
        this.context = context;
        this.view = view;
    }

    public void verifyAccount() {
        boolean isNetworkUnavailable = DisplayUtils.isNetworkUnavailable(context);
        if (isNetworkUnavailable) {
            ((VerifyAccountFragment) view).showErrorAndFocus(R.string.network_is_unreachable, 5);
            return;
        }

        String userName = ((VerifyAccountFragment) view).getUserName();

        int userNameKind = ActivationResult.classify(DisplayUtils.getUsernameKind(userName));

        // only a username of kind 1 is accepted here
        boolean isValidName = userNameKind == ActivationResult.classify(1);
        if (!isValidName) {
            ((VerifyAccountFragment) view).showErrorAndFocus(R.string.invalid_account, 5);
            return;
        }

        // A cached bootstrap result avoids a network fetch; without one, the fetched pair's first
        // element is taken and a null fails the chain.
        BaseSession2.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapWrapper();

        Single<BaseSession2.BootstrapResult> firstAccount;
        if (bootstrapResult != null) {
            firstAccount = RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResult));
        } else {
            firstAccount = EvernoteService.getBootstrapInfo2(Evernote.getAppContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new FirstAccountMapper(this));
        }

        // SessionMapper blocks on the email check; the chain is subscribed on the IO scheduler, so
        // that wait stays off the main thread.
        Single<EmailCheckResult> emailCheckResult = firstAccount.map(new SessionMapper(this, userName));
        emailCheckResult
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginStatusHandler(this, userName), new AuthErrorHandler(this));
    }
}
