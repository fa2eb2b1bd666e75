package com.evernote.help;

import android.os.SystemClock;

/**
 * Lets an action run at most once per interval: it is due when the interval has passed since it
 * last ran (or when it never ran or was reset).
 */
public class DebounceTimer {
    private final long intervalMillis;
    private long lastRun = -1;

    public DebounceTimer(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /** True when the action may run now. */
    public synchronized boolean isExpired() {
        return lastRun < 0 || SystemClock.elapsedRealtime() - lastRun >= intervalMillis;
    }

    public boolean isReady() {
        return isExpired();
    }

    public boolean isDue() {
        return isExpired();
    }

    /** The action runs now; the next run waits a full interval. */
    public synchronized void restart() {
        lastRun = SystemClock.elapsedRealtime();
    }

    public void markRun() {
        restart();
    }

    /** Forgets the last run, so the action is due at once. */
    public synchronized void reset() {
        lastRun = -1;
    }
}
