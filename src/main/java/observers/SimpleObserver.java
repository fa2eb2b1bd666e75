package observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import logging.Logger2;

/**
 * An Observer of any values whose callbacks do nothing until a subclass overrides the ones it
 * needs (usually onNext); an error it does not handle is logged.
 */
public abstract class SimpleObserver implements Observer<Object> {
    private static final Logger2 LOG = Logger2.forClass(SimpleObserver.class);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
    }

    @Override
    public void onError(Throwable e) {
        LOG.error("unhandled error", e);
    }

    @Override
    public void onComplete() {
    }
}
