/*
 * Broadcast receiver that remembers the last known service level. It notifies a callback only when
 * a service-level-changed broadcast carries a recognised new level that differs from the stored
 * one. The starting level comes from the constructor and each accepted change replaces it, so
 * repeated broadcasts of the same level produce only one callback.
 */
package com.evernote.android.multishotcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger2;

import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import app.auth.ServiceLevel;

/**
 * React to changes in service level
 */

public class ServiceLevelReceiver extends BroadcastReceiver {
    private EvernoteAppHelper.Callback mCallback;
    public static final String ACTION_SERVICE_LEVEL_CHANGED = "com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED";
    public static final String EXTRA_SERVICE_LEVEL_OLD = "EXTRA_SERVICE_LEVEL_OLD";
    public static final String EXTRA_SERVICE_LEVEL_NEW = "EXTRA_SERVICE_LEVEL_NEW";
    private ServiceLevel mServiceLevel;

    public ServiceLevelReceiver(ServiceLevel initialLevel, EvernoteAppHelper.Callback callback) {
        mServiceLevel = initialLevel;
        mCallback = callback;
        Logger2.log("Create with initial level: %s",initialLevel);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_SERVICE_LEVEL_CHANGED.equals(intent.getAction())) {
            return;
        }

        // Missing extras default to -1 before findByValue. A null new level ends handling, but a
        // null old level is still forwarded to the callback.
        ServiceLevel previousServiceLevel =
                ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL_OLD, -1));

        ServiceLevel newServiceLevel =
                ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL_NEW, -1));

        Logger2.log("Service level changed, new = %s, old = %s",newServiceLevel, previousServiceLevel);

        if (newServiceLevel == null) {
            return;
        }

        // The stored level is updated even when no callback is set.
        if (!newServiceLevel.equals(mServiceLevel)) {
            mServiceLevel = newServiceLevel;
            if (mCallback != null) {
                mCallback.onServiceLevelChanged(newServiceLevel, previousServiceLevel);
            }
        }
    }
}
