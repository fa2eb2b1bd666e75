package com.evernote.util;

import com.evernote.Evernote;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Whether Google Play services can be used on this device. */
public final class GoogleServicesUtil {
    private GoogleServicesUtil() {
    }

    /** True when Play services are installed, enabled and up to date. */
    public static boolean isAvailable() {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Evernote.getAppContext())
                    == ConnectionResult.SUCCESS;
        } catch (Throwable t) {
            return false;
        }
    }
}
