package rxutil;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Completable;
import io.reactivex.CompletableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Transformers that tie a Completable to a screen: share one run under a key
 * ({@link CompletableStore}), or stop listening when the screen is destroyed.
 */
public final class CompletableTransformers {

    private CompletableTransformers() {
    }

    /**
     * Runs the upstream once and shares its result with every subscriber; it is kept in
     * {@link CompletableStore} under {@code key} while it runs, and removed when it terminates if
     * {@code removeOnTerminate} is set.
     */
    public static CompletableTransformer cache(final String key, final Activity activity, final boolean removeOnTerminate) {
        return upstream -> {
            final Completable[] holder = new Completable[1];
            Completable cached = upstream
                    .doFinally(() -> {
                        if (removeOnTerminate) {
                            CompletableStore.remove(key, holder[0]);
                        }
                    })
                    .cache();
            holder[0] = cached;
            CompletableStore.put(key, cached);
            return cached;
        };
    }

    /**
     * Completes in place of the upstream once the activity is destroyed, so nothing reaches a
     * destroyed screen.
     */
    public static CompletableTransformer bindTo(final Activity activity) {
        return upstream -> upstream.ambWith(destroyed(activity));
    }

    private static Completable destroyed(final Activity activity) {
        if (!(activity instanceof LifecycleOwner)) {
            return Completable.never();
        }
        final Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
        return Completable.create(emitter -> {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                emitter.onComplete();
                return;
            }
            final LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onComplete();
                }
            };
            lifecycle.addObserver(observer);
            emitter.setCancellable(() -> lifecycle.removeObserver(observer));
        }).subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread());
    }
}
