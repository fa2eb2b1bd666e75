/*
 * Maps a bootstrap result to the email-check result for the stored user name, blocking on that
 * lookup on whatever thread the upstream chain uses.
 */
package app.dralalio;

import com.evernote.client.BaseSession2;

import io.reactivex.functions.Function;

class SessionMapper implements Function {
    final String userName;

    SessionMapper(VerifyAccountPresenter presenter, String userName) {
        this.userName = userName;
    }

    @Override
    public Object apply(Object value) throws Exception {
        return ((BaseSession2.BootstrapResult) value).checkEmailExists2(this.userName).blockingGet();
    }
}
