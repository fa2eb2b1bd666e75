package com.evernote.help;

import android.content.SharedPreferences;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;

/** One-time tips: whether a tip was shown already (kept in the app preferences). */
public enum TipFlag {
    ACCOUNT_SWITCH_SHOWN("TIP_ACCOUNT_SWITCH_SHOWN");

    private final String key;

    TipFlag(String key) {
        this.key = key;
    }

    private static SharedPreferences prefs() {
        return AppPreferences2.getAppPreferences(Evernote.getAppContext());
    }

    public boolean wasShown() {
        return prefs().getBoolean(key, false);
    }

    public void markShown() {
        prefs().edit().putBoolean(key, true).apply();
    }

    /** Shows the tip again next time. */
    public void reset() {
        prefs().edit().remove(key).apply();
    }
}
