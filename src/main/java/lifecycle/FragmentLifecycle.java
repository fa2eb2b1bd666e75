/*
 * Ends an Observable when a fragment's androidx lifecycle is destroyed: bindTo applies takeUntil
 * with the signal from destroyed, which adds a lifecycle observer on the main thread and emits
 * once on ON_DESTROY.
 */
package lifecycle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Ties a stream to a fragment: the stream ends when the fragment is destroyed, so nothing reaches
 * a fragment that has gone.
 */
public final class FragmentLifecycle {

    private FragmentLifecycle() {
    }

    public static <T> ObservableTransformer<T, T> bindTo(final Fragment fragment) {
        return upstream -> upstream.takeUntil(destroyed(fragment.getLifecycle()));
    }

    private static Observable<Boolean> destroyed(final Lifecycle lifecycle) {
        return Observable.<Boolean>create(emitter -> {
            // A lifecycle that is already destroyed sends no further events, so the signal is sent
            // here at once.
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
                return;
            }
            final LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                }
            };
            lifecycle.addObserver(observer);
            // Disposing the signal removes the observer again, as takeUntil does once the stream
            // ends on its own.
            emitter.setCancellable(() -> lifecycle.removeObserver(observer));
        }).subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread());
    }
}
