package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

import logging.Logger2;

/**
 * A task run on the main thread after a delay: schedule(arg) runs execute(arg) once the delay
 * has passed (replacing a pending run); cancel() drops the pending run; destroy() stops it for good.
 */
public abstract class HelpRequest<T> {
    public static final Logger2 LOGGER = Logger2.forClass(HelpRequest.class);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMillis;
    private final boolean replacePending;
    private Runnable pending;
    private boolean destroyed;

    public HelpRequest(long delayMillis, boolean replacePending) {
        this.delayMillis = delayMillis;
        this.replacePending = replacePending;
    }

    /** The work; runs on the main thread. */
    public abstract void execute(T arg);

    public synchronized void schedule(final T arg) {
        if (destroyed) {
            return;
        }
        if (pending != null) {
            if (!replacePending) {
                return;
            }
            handler.removeCallbacks(pending);
        }
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (HelpRequest.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                execute(arg);
            }
        };
        handler.postDelayed(pending, delayMillis);
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public synchronized void destroy() {
        cancel();
        destroyed = true;
    }
}
