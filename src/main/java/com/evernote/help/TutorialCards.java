package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which features the user has tried, for the tutorial cards that suggest them.
 */
public final class TutorialCards {

    /** Preferences file shared with the inspirational cards. */
    public static final String pref = "TutorialCards.pref";

    /** Features a tutorial card can suggest. */
    public enum TutorialFeature {
        NEW_NOTE_FROM_PLUS, NOTE_EDIT, SNAPSHOT, WEB_CLIPPER;

        String key() {
            return "FEATURE_USED_" + name();
        }
    }

    private TutorialCards() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(pref, Context.MODE_PRIVATE);
    }

    public static boolean isFeatureUsed(Context context, TutorialFeature feature) {
        return prefs(context).getBoolean(feature.key(), false);
    }

    public static void updateFeatureUsed(Context context, TutorialFeature feature, boolean used) {
        prefs(context).edit().putBoolean(feature.key(), used).apply();
    }
}
