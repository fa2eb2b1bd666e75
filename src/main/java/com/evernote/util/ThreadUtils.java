package com.evernote.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

/**
 * Runs work on the main thread or on a shared pool of background threads, now or after a delay.
 */
public final class ThreadUtils {
    static final Logger2 LOG = Logger2.forClass(ThreadUtils.class);

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadUtils-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ----------------------------- main thread -----------------------------

    /** Runs now when already on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /** Always posts to the main thread's queue, even from the main thread. */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    // ----------------------------- background -----------------------------

    public static void runOnWorkerThread(Runnable runnable) {
        WORKERS.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        runOnWorkerThread(runnable);
    }

    public static void executeInBackground(Runnable runnable) {
        runOnWorkerThread(runnable);
    }

    public static void execute(Runnable runnable) {
        runOnWorkerThread(runnable);
    }

    // ----------------------------- delayed -----------------------------

    /** Waits delayMillis on a worker thread, then runs on the main thread or a worker. */
    public static void runDelayed(long delayMillis, boolean onMainThread, Runnable runnable) {
        if (onMainThread) {
            MAIN.postDelayed(runnable, delayMillis);
        } else {
            runOnWorkerThread(new DelayedRunnable(delayMillis, false, runnable));
        }
    }

    /** Runs on the main thread after delayMillis. */
    public static void runDelayed(long delayMillis, Runnable runnable) {
        runDelayed(delayMillis, true, runnable);
    }

    public static void postDelayed(long delayMillis, boolean onMainThread, Runnable runnable) {
        runDelayed(delayMillis, onMainThread, runnable);
    }
}
