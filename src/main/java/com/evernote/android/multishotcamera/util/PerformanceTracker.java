package com.evernote.android.multishotcamera.util;

import android.util.SparseArray;

import com.evernote.android.camera.util.TimeTracker;

/**
 * One shared {@link TimeTracker} per measured camera operation, keyed by the operation's number.
 */
public final class PerformanceTracker {

    private static final SparseArray<TimeTracker> TRACKERS = new SparseArray<>();

    private PerformanceTracker() {
    }

    public static TimeTracker get(int id) {
        synchronized (TRACKERS) {
            TimeTracker tracker = TRACKERS.get(id);
            if (tracker == null) {
                tracker = new TimeTracker();
                TRACKERS.put(id, tracker);
            }
            return tracker;
        }
    }
}
