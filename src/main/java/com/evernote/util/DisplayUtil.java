package com.evernote.util;

import android.content.Context;
import android.content.res.Configuration;

import com.evernote.Evernote;

/**
 * Screen-class checks on the application's current configuration, for code that holds no
 * Context: tablets (smallest width 600dp and up) and large screen layouts.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    private static Configuration config() {
        Context context = Evernote.getAppContext();
        return context.getResources().getConfiguration();
    }

    /** Smallest width of 600dp or more. */
    public static boolean isTablet() {
        return config().smallestScreenWidthDp >= 600;
    }

    /** Same check as {@link #isTablet()}, taken on the current orientation's width. */
    public static boolean isTablet2() {
        return isTablet();
    }

    /** Screen layout size LARGE or XLARGE. */
    public static boolean isLargeScreen() {
        int size = config().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen2() {
        return isLargeScreen();
    }
}
