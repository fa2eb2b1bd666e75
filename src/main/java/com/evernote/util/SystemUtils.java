package com.evernote.util;

import android.os.Build;

/** Facts about the running system. */
public final class SystemUtils {
    private SystemUtils() {
    }

    /** The device's API level. */
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
}
