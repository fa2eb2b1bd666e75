package com.evernote.messaging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import logging.Logger2;

/**
 * Coalescing background worker of {@link MessageThreadChatFragment}'s refreshes: {@link #submit}
 * schedules {@link #process} on the worker's own thread after {@code delayMillis}; submits that come
 * in while a run is pending are merged into that run (the argument is the shared work queue, which
 * {@link #process} drains). {@link #process} may block (it waits for its UI update on the main
 * thread), so it never runs on the main thread.
 */
public abstract class RefreshWorker<T> {

    private static final Logger2 logger = Logger2.forClass(RefreshWorker.class);

    private final long delayMillis;
    private final boolean coalesce;
    private final HandlerThread thread;
    private final Handler handler;
    private Runnable pending;
    private boolean cancelled;

    /**
     * @param delayMillis how long a submit waits before it runs, so that close submits are merged
     * @param coalesce    whether a submit made while a run is pending joins that run (true) or
     *                    schedules a run of its own (false)
     */
    public RefreshWorker(long delayMillis, boolean coalesce) {
        this.delayMillis = delayMillis;
        this.coalesce = coalesce;
        this.thread = new HandlerThread("RefreshWorker");
        this.thread.start();
        Looper looper = thread.getLooper();
        this.handler = new Handler(looper);
    }

    /** The work; runs on the worker thread. */
    public abstract void process(T work);

    public synchronized void submit(final T work) {
        if (cancelled) {
            return;
        }
        if (coalesce && pending != null) {
            return; // the pending run drains this work too
        }
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (RefreshWorker.this) {
                    if (pending == this) {
                        pending = null;
                    }
                    if (cancelled) {
                        return;
                    }
                }
                try {
                    process(work);
                } catch (RuntimeException e) {
                    logger.error("RefreshWorker: process failed", e);
                }
            }
        };
        pending = run;
        handler.postDelayed(run, delayMillis);
    }

    /**
     * Drops pending work and stops the worker thread (interrupting a run blocked in a wait);
     * later submits are ignored.
     */
    public synchronized void cancel() {
        cancelled = true;
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        thread.quit();
        thread.interrupt();
    }
}
