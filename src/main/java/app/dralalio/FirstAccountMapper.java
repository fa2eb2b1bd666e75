/*
 * Turns a fetched bootstrap pair into a Single. The pair's first element, a bootstrap result, is
 * emitted as is. A null first element becomes a failing Single, so the downstream error handler
 * runs instead of the lookup.
 */
package app.dralalio;

import com.evernote.client.BaseSession2;

import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Single;
import kotlin.Pair;

class FirstAccountMapper implements Function {

    FirstAccountMapper(VerifyAccountPresenter presenter) {
    }

    @Override
    public Object apply(Object value) throws Exception {
        // Only the pair's first element is read; the second is ignored.
        Pair pair = (Pair) value;
        BaseSession2.BootstrapResult first = (BaseSession2.BootstrapResult) pair.getFirst();
        Single result;
        if (first != null) {
            result = RxJavaPlugins.onAssembly(new SingleJust<>(first));
        } else {
            // a missing bootstrap result fails the chain
            result = Single.error(new NullPointerException());
        }

        return result;
    }
}
