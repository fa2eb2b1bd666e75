package com.evernote.client;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The notification rows (by id) that the user swiped away, kept in the account's preferences so a
 * later notification does not show them again.
 */
public final class NotificationDismissals {

    private static final String KEY = "DISMISSED_NOTIFICATION_IDS";

    private final BaseAccount account;
    private final Set<String> dismissed = new HashSet<>();

    NotificationDismissals(BaseAccount account) {
        this.account = account;
        reset();
    }

    /** Reads the dismissed ids again from the account's preferences. */
    public synchronized void reset() {
        dismissed.clear();
        Set<String> stored = account.localStore().getStringSet(KEY, null);
        if (stored != null) {
            dismissed.addAll(stored);
        }
    }

    public synchronized boolean isDismissed(int id) {
        return dismissed.contains(Integer.toString(id));
    }

    /** Records that the row with this id was swiped away. */
    public synchronized void dismiss(int id) {
        dismissed.add(Integer.toString(id));
        SharedPreferences.Editor editor = account.localStore().edit();
        editor.putStringSet(KEY, new HashSet<>(dismissed));
        editor.apply();
    }

    /** Forgets every dismissal. */
    public synchronized void clear() {
        dismissed.clear();
        account.localStore().edit().remove(KEY).apply();
    }
}
