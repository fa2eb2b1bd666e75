package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records which help items (feature discovery entries, promo help) the user has completed or used.
 */
public final class HelpUtils {
    private static final String PREFS = "HelpUtils.pref";

    private HelpUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The help item name for a promo or feature key. */
    public static String itemForKey(String key) {
        return "help_item_" + key;
    }

    public static void markCompleted(Context context, String item) {
        if (item != null) {
            prefs(context).edit().putBoolean(item + "_completed", true).apply();
        }
    }

    public static boolean isCompleted(Context context, String item) {
        return item != null && prefs(context).getBoolean(item + "_completed", false);
    }

    /** The user used the feature: its discovery hint is no longer needed. */
    public static void markFeatureUsed(Context context, String feature) {
        if (feature != null) {
            prefs(context).edit().putBoolean(feature + "_used", true).apply();
        }
    }

    public static void onFeatureUsed(Context context, String feature) {
        markFeatureUsed(context, feature);
    }

    public static boolean isFeatureUsed(Context context, String feature) {
        return feature != null && prefs(context).getBoolean(feature + "_used", false);
    }
}
