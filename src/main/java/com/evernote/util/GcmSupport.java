package com.evernote.util;

/**
 * Whether push messages (GCM/FCM through Play services) are supported: builds for China have no
 * Play services, so only other builds with Play services available qualify.
 */
public final class GcmSupport {
    private GcmSupport() {
    }

    public static boolean isSupported() {
        boolean chinaBuild;
        try {
            chinaBuild = com.evernote.ui.helper.BootstrapManager.getInstance().isChinaBuild();
        } catch (Throwable t) {
            chinaBuild = false;
        }
        return !chinaBuild && GoogleServicesUtil.isAvailable();
    }
}
