package com.evernote.messages;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;

/**
 * Remembers which steps of the desktop-education card stack the user saw and which related
 * events happened (one flag per name, kept in shared preferences).
 */
public final class StackedCardFlags {

    private static final String PREFS = "stacked_card_flags";

    private StackedCardFlags() {
    }

    private static SharedPreferences prefs() {
        return Evernote.getEvernoteApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Marks a step as seen. */
    public static void setFlag(String flag) {
        prefs().edit().putBoolean(flag.trim(), true).apply();
    }

    /** Records that an event happened. */
    public static void recordEvent(String event) {
        setFlag(event);
    }
}
