package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

/**
 * A value that times out: each set (from outside the timeout callback) restarts a timer, and when
 * it runs out {@link #onTimeout()} is called, which may set a new value. Listeners hear every
 * change.
 */
public abstract class DelayedFlag<T> {

    /** Told when the value changes. */
    public interface ChangeListener {
        void onChange(Object oldValue, Object newValue);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final long timeoutMillis;
    private final ChangeListener listener;
    private final Runnable timeout = this::fireTimeout;
    private T value;
    private boolean inTimeout;

    public DelayedFlag(long timeoutMillis, ChangeListener listener) {
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
    }

    public synchronized T getValue() {
        return value;
    }

    public void setValue(T newValue) {
        T old;
        boolean restart;
        synchronized (this) {
            old = value;
            value = newValue;
            restart = !inTimeout;
        }
        if (restart) {
            HANDLER.removeCallbacks(timeout);
            HANDLER.postDelayed(timeout, timeoutMillis);
        }
        if (listener != null && (old == null ? newValue != null : !old.equals(newValue))) {
            listener.onChange(old, newValue);
        }
    }

    private void fireTimeout() {
        synchronized (this) {
            inTimeout = true;
        }
        try {
            onTimeout();
        } finally {
            synchronized (this) {
                inTimeout = false;
            }
        }
    }

    /** The timer ran out. By default calls {@link #onExpired()}. */
    protected void onTimeout() {
        onExpired();
    }

    /** The timer ran out (for subclasses that prefer this name). */
    protected void onExpired() {
    }
}
