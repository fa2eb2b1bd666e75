package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.client.tracker.Tracker;

/**
 * Records where an upgrade (upsell) flow was started: an analytics event with the source, and the
 * app-local tracker broadcast ("com.obnevio." + action, e.g. action.tracker.upgrade_to_premium)
 * carrying the source for the purchase screens.
 */
public final class UpsellTracker {
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";

    private UpsellTracker() {
    }

    public static void trackUpgrade(Context context, String source, String action) {
        Tracker.trackEvent("upgrade", action, source);
        if (context != null && action != null) {
            Intent intent = new Intent("com.obnevio." + action)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_SOURCE, source);
            context.sendBroadcast(intent);
        }
    }
}
