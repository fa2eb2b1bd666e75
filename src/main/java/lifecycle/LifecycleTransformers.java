/*
 * Three transformers, for Single, Completable and Observable, each subscribe to the upstream
 * inside a new stream of the same kind and check presenter.isDestroyed before relaying each
 * signal. A signal that arrives after the presenter is destroyed is dropped, and nothing is sent
 * in its place. Disposing the downstream disposes the upstream subscription.
 */
package lifecycle;

import io.reactivex.Completable;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.Disposable;
import mvp.ImageLoaderInit;

/**
 * Ties a stream to a presenter: once the presenter is destroyed, the stream's result is no longer
 * handed on, so nothing reaches a presenter (or its view) that has gone.
 */
public final class LifecycleTransformers {

    private LifecycleTransformers() {
    }

    public static <T> SingleTransformer<T, T> forSingle(final ImageLoaderInit<?> presenter) {
        return upstream -> Single.<T>create(emitter -> {
            Disposable d = upstream.subscribe(value -> {
                if (!presenter.isDestroyed()) {
                    // The check runs when the value is delivered, not at subscription, so a
                    // presenter destroyed while the work runs gets nothing.
                    emitter.onSuccess(value);
                }
            }, error -> {
                if (!presenter.isDestroyed()) {
                    // Unlike onError, tryOnError does not route the error to the global RxJava
                    // handler when the downstream is already disposed.
                    emitter.tryOnError(error);
                }
            });
            // Ties the upstream subscription to this emitter, so disposing the downstream cancels
            // the work.
            emitter.setDisposable(d);
        });
    }

    public static CompletableTransformer forCompletable(final ImageLoaderInit<?> presenter) {
        return upstream -> Completable.create(emitter -> {
            Disposable d = upstream.subscribe(() -> {
                if (!presenter.isDestroyed()) {
                    emitter.onComplete();
                }
            }, error -> {
                if (!presenter.isDestroyed()) {
                    emitter.tryOnError(error);
                }
            });
            emitter.setDisposable(d);
        });
    }

    public static <T> ObservableTransformer<T, T> forObservable(final ImageLoaderInit<?> presenter) {
        return upstream -> Observable.<T>create(emitter -> {
            Disposable d = upstream.subscribe(value -> {
                if (!presenter.isDestroyed()) {
                    emitter.onNext(value);
                }
            }, error -> {
                if (!presenter.isDestroyed()) {
                    emitter.tryOnError(error);
                }
            }, () -> {
                // Completion is also withheld from a destroyed presenter.
                if (!presenter.isDestroyed()) {
                    emitter.onComplete();
                }
            });
            emitter.setDisposable(d);
        });
    }
}
