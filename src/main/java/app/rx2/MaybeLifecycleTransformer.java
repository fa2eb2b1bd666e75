package app.rx2;

import functions.ThrowingRunnable;
import functionutils.RxDefaults;
import io.reactivex.internal.operators.maybe.t_2;
import io.reactivex.internal.operators.maybe.v_2;

import java.util.Objects;

import plugins.RxJavaPlugins;

class MaybeLifecycleTransformer implements reactive.MaybeTransformer<Object, Object> {
    final PreloadHelper owner;
    final PreloadHelper.Config config;

    MaybeLifecycleTransformer(PreloadHelper owner, PreloadHelper.Config config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public reactive.MaybeSource<Object> apply(reactive.Maybe<Object> upstream) {
        // Lifecycle end as a Maybe: the first SAVE_STATE, STOP or DESTROY event.
        reactive.Maybe other = config.lifecycle.observeVisible().firstElement();
        Objects.requireNonNull(other, "other is null");

        final reactive.Maybe<Object> maybe = RxJavaPlugins.onAssembly(new 
          v_2<>(upstream, other));
        Objects.requireNonNull(maybe);

        // Only the release action depends on config, and it runs only when releaseOnTerminate is
        // set. Every other slot gets an RxDefaults value.
        return RxJavaPlugins.onAssembly(new
          t_2<>(
            maybe,
            RxDefaults.emptyConsumer(),
            RxDefaults.emptyConsumer(),
            RxDefaults.emptyConsumer(),
            RxDefaults.EMPTY_ACTION,
            config.releaseOnTerminate ? new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    owner.release(config.tag, config.key);
                }
            } : RxDefaults.EMPTY_ACTION,
            RxDefaults.EMPTY_ACTION)
        );
    }
}
