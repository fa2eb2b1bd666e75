package com.evernote.ui.helper;

import android.content.Context;

/**
 * Network state questions of the history and profile screens.
 */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    public static boolean isOffline(Context context) {
        return DisplayUtils.isOffline(context);
    }

    /** True when a request cannot reach the service because the device is offline. */
    public static boolean isNetworkError(Context context) {
        return DisplayUtils.isNetworkUnreachable(context);
    }
}
