/*
 * Ends a Single at the first non-visible lifecycle event. The lifecycle Observable becomes a
 * Single and then a Flowable for takeUntil, and when it signals, the upstream fails with a
 * CancellationException. When config.releaseOnTerminate is set, doOnEvent calls owner.release(tag,
 * key) on either success or error, before that event reaches downstream.
 */
package app.rx2;

import io.reactivex.internal.operators.observable.ObservableSingleSingle;

import java.util.Objects;

import io.reactivex.functions.BiConsumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

class ObservableLifecycleTransformer implements SingleTransformer<Object, Object> {
    final PreloadHelper owner;
    final PreloadHelper.Config config;

    ObservableLifecycleTransformer(PreloadHelper owner, PreloadHelper.Config config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public SingleSource<Object> apply(Single<Object> upstream) {
        Observable lifecycle = config.lifecycle.observeVisible();
        Objects.requireNonNull(lifecycle);
        // With a null default, this Single succeeds with the first non-visible event.
        Single other = RxJavaPlugins.onAssembly(new ObservableSingleSingle<>(lifecycle, null));
        Objects.requireNonNull(other, "other is null");

        final Single<Object> result =
          upstream.takeUntil(new
            io.reactivex.internal.operators.single.SingleToFlowable<>(other));

        return config.releaseOnTerminate ? result.doOnEvent(
          new BiConsumer<Object, Throwable>() {
              @Override
              public void accept(Object value, Throwable throwable) throws Exception {
                  owner.release(config.tag, config.key);
              }
          }
        ) : result;
    }
}
