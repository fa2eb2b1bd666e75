/*
 * Asks the bootstrap wrapper whether an identity exists. The check runs on the io scheduler and
 * the EmailCheckResult goes to an IdentityCallback on the Android main thread. A null callback
 * drops the result. Stream failures go to RxDefaults.ERROR_HANDLER and never reach the callback,
 * so callers get no reply in that case.
 */
package app.login;

import com.evernote.ui.helper.BootstrapManager;

import functionutils.RxDefaults;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import identity.EmailCheckResult;

public class IdentityLookup {
    public void lookupIdentity(String identity, IdentityCallback callback) {
        BootstrapManager.getInstance().getBootstrapWrapper()
                .checkEmailExists2(identity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        // The stream is expected to emit EmailCheckResult. Any other value throws
                        // ClassCastException inside the consumer, and RxJava routes that to the
                        // error handler.
                        EmailCheckResult result = (EmailCheckResult) value;
                        if (callback != null) {
                            callback.onIdentityResult(result);
                        }
                    }
                }, RxDefaults.ERROR_HANDLER);
    }
}
