// Stand-in for an Rx "rebind" helper library (keeps Rx work alive across activity recreation): the transformers.
package rebind;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.CompletableSubject;

/**
 * Ties Rx streams to an activity: {@link #cache} keeps one run of the work for later subscribers,
 * {@link #rebind} ends the subscription with the activity and lets a recreated instance subscribe
 * again, {@link #bindToLifecycle} ends it with the activity.
 */
public final class RxLifecycle {

    private RxLifecycle() {
    }

    /**
     * Runs the upstream once and replays it to every subscriber; the stream is kept under the key
     * (see {@link LoginStatusCursor}) until it ends, or for good when {@code keepAfterTerminate}.
     */
    public static <T> ObservableTransformer<T, T> cache(@NonNull final String key, @NonNull FragmentActivity activity,
                                                        final boolean keepAfterTerminate) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                Observable<T> cached = upstream
                        .doFinally(() -> {
                            if (!keepAfterTerminate) {
                                LoginStatusCursor.remove(key);
                            }
                        })
                        .cache();
                LoginStatusCursor.put(key, cached);
                return cached;
            }
        };
    }

    /**
     * The subscription ends when the activity is destroyed; while the work still runs, a recreated
     * instance of the activity gets {@link RebindObserver#onRebindObservable} with the tag.
     */
    public static <T> ObservableTransformer<T, T> rebind(@NonNull final FragmentActivity activity, @NonNull final String tag,
                                                         final boolean cancelOnTerminate) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .doOnSubscribe(d -> PreloadHelper.getInstance().register(activity, tag))
                        .doOnTerminate(() -> {
                            if (cancelOnTerminate) {
                                PreloadHelper.getInstance().cancel(activity, tag);
                            }
                        })
                        .takeUntil(destroyed(activity).toObservable());
            }
        };
    }

    /** The work ends (unsubscribed) when the activity is destroyed. */
    public static CompletableTransformer bindToLifecycle(@NonNull final FragmentActivity activity) {
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(Completable upstream) {
                return upstream.takeUntil(destroyed(activity));
            }
        };
    }

    /** Completes once the owner reaches ON_DESTROY (at once if it is destroyed already). */
    private static Completable destroyed(@NonNull final LifecycleOwner owner) {
        return Completable.defer(() -> {
            final CompletableSubject subject = CompletableSubject.create();
            final Lifecycle lifecycle = owner.getLifecycle();
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                return Completable.complete();
            }
            final LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    subject.onComplete();
                }
            };
            lifecycle.addObserver(observer);
            return subject.doFinally(() -> lifecycle.removeObserver(observer));
        }).subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread());
    }
}
