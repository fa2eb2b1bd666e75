/*
 * Blocks whatever thread runs it for delayMillis, then hands the wrapped runnable to ThreadUtils
 * to run on the main thread or a worker thread, as chosen at construction.
 */
package com.evernote.util;

class DelayedRunnable implements Runnable {
    final long delayMillis;
    final boolean onMainThread;
    final Runnable runnable;

    DelayedRunnable(long delayMillis, boolean onMainThread, Runnable runnable) {
        this.delayMillis = delayMillis;
        this.onMainThread = onMainThread;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // sleep for delay
        try {
            Thread.sleep(delayMillis);
        } catch (Exception e) {
            String method = "runAfterDelayImpl";
            String message = method + " - exception thrown while sleeping: ";
            ThreadUtils.LOG.warning(message, e);
        }

        // then run
        ThreadUtils.LOG.debug("runAfterDelayImpl - delay done; calling run() on runnable", null);

        if (onMainThread) {
            ThreadUtils.runOnMainThread(runnable);
        } else {
            ThreadUtils.runOnWorkerThread(runnable);
        }
    }
}
