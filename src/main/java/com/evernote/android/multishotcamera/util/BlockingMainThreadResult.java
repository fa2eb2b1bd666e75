package com.evernote.android.multishotcamera.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import logging.Logger2;

/**
 * Runs {@link #runTask()} on the main thread and hands its result to the calling thread, which
 * waits for it (at once when already on the main thread).
 *
 * @param <T> the result type
 */
public abstract class BlockingMainThreadResult<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract T runTask();

    public T getResult() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return runTask();
        }
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        MAIN.post(() -> {
            try {
                result[0] = runTask();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger2.INSTANCE.log(5, null, e, null);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** For a boolean task: a missing result (interrupted wait) counts as false. */
    public abstract static class BlockingMainThreadResultBoolean extends BlockingMainThreadResult<Boolean> {
        public boolean getResultBoxed() {
            Boolean value = getResult();
            return value != null && value;
        }
    }
}
