/*
 * Ends a Maybe early at the first non-visible lifecycle event. MaybeTakeUntilMaybe completes the
 * upstream empty once the lifecycle Maybe signals, and MaybePeek attaches an optional release
 * hook. MaybePeek's slots are, in order, subscribe, success, error, complete, after-terminate and
 * dispose. Only the after-terminate slot calls owner.release(tag, key), and only when
 * config.releaseOnTerminate is set.
 */
package app.rx2;

import io.reactivex.functions.Action;
import functionutils.RxDefaults;
import io.reactivex.internal.operators.maybe.MaybePeek;
import io.reactivex.internal.operators.maybe.MaybeTakeUntilMaybe;

import java.util.Objects;

import io.reactivex.plugins.RxJavaPlugins;

class MaybeLifecycleTransformer implements io.reactivex.MaybeTransformer<Object, Object> {
    final PreloadHelper owner;
    final PreloadHelper.Config config;

    MaybeLifecycleTransformer(PreloadHelper owner, PreloadHelper.Config config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public io.reactivex.MaybeSource<Object> apply(io.reactivex.Maybe<Object> upstream) {
        // firstElement turns the one-event observeVisible stream into a Maybe that succeeds with
        // that event.
        io.reactivex.Maybe other = config.lifecycle.observeVisible().firstElement();
        Objects.requireNonNull(other, "other is null");

        final io.reactivex.Maybe<Object> maybe = RxJavaPlugins.onAssembly(new 
          MaybeTakeUntilMaybe<>(upstream, other));
        Objects.requireNonNull(maybe);

        return RxJavaPlugins.onAssembly(new
          MaybePeek<>(
            maybe,
            RxDefaults.emptyConsumer(),
            RxDefaults.emptyConsumer(),
            RxDefaults.emptyConsumer(),
            RxDefaults.EMPTY_ACTION,
            config.releaseOnTerminate ? new Action() {
                @Override
                public void run() throws Exception {
                    owner.release(config.tag, config.key);
                }
            } : RxDefaults.EMPTY_ACTION,
            RxDefaults.EMPTY_ACTION)
        );
    }
}
