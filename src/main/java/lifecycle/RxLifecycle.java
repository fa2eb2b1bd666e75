package lifecycle;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import mvp.ImageLoaderInit;

/**
 * Ties an Observable to a presenter: once the presenter is destroyed, the stream completes and
 * nothing more reaches the presenter (or its view).
 */
public final class RxLifecycle {

    private RxLifecycle() {
    }

    public static <T> ObservableTransformer<T, T> bindToPresenter(final ImageLoaderInit<?> presenter) {
        return upstream -> Observable.<T>create(emitter -> {
            Disposable d = upstream.subscribe(value -> {
                if (presenter.isDestroyed()) {
                    emitter.onComplete();
                } else {
                    emitter.onNext(value);
                }
            }, error -> {
                if (!presenter.isDestroyed()) {
                    emitter.tryOnError(error);
                }
            }, emitter::onComplete);
            emitter.setDisposable(d);
        });
    }
}
