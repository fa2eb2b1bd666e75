/*
 * Runs a Looper on its own thread and builds, on that thread, a Handler that sends messages to the
 * given callback. handler stays null until run() has created it, so callers start the thread and
 * then call waitUntilReady before posting.
 */
package com.evernote.note.composer.draft;

import android.os.Handler;
import android.os.Looper;

import logging.Logger2;

class DraftHandlerThread extends Thread {
    protected static final Logger2 LOG = new Logger2(DraftHandlerThread.class.getSimpleName(), null);
    public Handler handler = null;
    private Handler.Callback callback;
    private boolean ready = false;

    public DraftHandlerThread(Handler.Callback callback) {
        this.callback = callback;
    }

    // Blocks until run() has created the handler on the looper thread.
    public synchronized boolean waitUntilReady() {
        while (true) {
            if (this.ready) {
                return this.ready;
            }

            try {
                // An interrupt is swallowed and the wait goes on. The loop rechecks ready after
                // every wake-up.
                this.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        LOG.log("run()::started", null);
        Looper.prepare();
        this.handler = new Handler(this.callback);
        synchronized (this) {
            this.ready = true;
            this.notify();
        }

        // Blocks for as long as the looper runs, so the log line below only runs after it quits.
        Looper.loop();
        LOG.log("run()::loop called", null);
    }
}
