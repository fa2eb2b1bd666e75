package com.evernote.util;

import java.util.Locale;

/**
 * Recognizes the resource application-data keys that hold handwriting (ink) data, whose values
 * must be fetched from the service instead of storing only the key names.
 */
public final class HandwritingUtils {
    private HandwritingUtils() {
    }

    /** True for keys naming handwriting or ink data (e.g. "handwriting", "ink", "evernote.ink"). */
    public static boolean isHandwritingType(String key) {
        if (key == null) {
            return false;
        }
        String k = key.toLowerCase(Locale.US);
        return k.contains("handwriting") || k.equals("ink") || k.endsWith(".ink") || k.startsWith("ink.");
    }
}
