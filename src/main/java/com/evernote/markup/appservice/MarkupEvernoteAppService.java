/*
 * Runs as a bound service whose single Stub forwards each markup call to a static helper. The two
 * PIN lock calls go to PinLockHelper, and the analytics calls go to Tracker. The service keeps no
 * state of its own.
 */
package com.evernote.markup.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.pinlock.PinLockHelper;

/**
 * The app side of {@link IMarkupEvernoteAppService}: markup screens report their start and stop
 * to the PIN lock timer, and their analytics to the tracker.
 */
public class MarkupEvernoteAppService extends Service {

    /**
     * Calls from another process arrive on binder threads, not the main thread. Calls from the
     * same process run on the caller's thread.
     */
    private final IMarkupEvernoteAppService.Stub mBinder = new IMarkupEvernoteAppService.Stub() {
        @Override
        public void pinLockOnStart(String activityName) {
            // Start and stop do the same thing: both pass isEnabled for the activity name to
            // refreshTimeLastActive.
            PinLockHelper.refreshTimeLastActive(PinLockHelper.isEnabled(activityName));
        }

        @Override
        public void pinLockOnStop(String activityName) {
            PinLockHelper.refreshTimeLastActive(PinLockHelper.isEnabled(activityName));
        }

        @Override
        public void trackEvent(String category, String action, String label, long value) {
            Tracker.trackEvent(category, action, label, value);
        }

        @Override
        public void trackPageView(String pageName) {
            Tracker.trackPageView(pageName);
        }

        @Override
        public void trackDataWarehouseEvent(String category, String action, String label) {
            Tracker.trackDataWarehouseEvent(category, action, label);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
