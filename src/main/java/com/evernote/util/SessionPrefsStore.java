/*
 * Backs the session tracker with a SharedPreferences file per account, named from the user id, or
 * with one shared file when the deprecated constructor is used. Writes are batched in one lazily
 * created editor and written by commit(). Reads go straight to the preferences, so a value put but
 * not yet committed is not seen by getInt or getLong.
 */
package com.evernote.util;

import android.content.SharedPreferences;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;

public class SessionPrefsStore implements SessionTracker2.SessionStore {

    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs;

    public SessionPrefsStore(BaseAccount account) {
        this.prefs = this.openPrefs(account.getUserId() + "_PREF_SESSION_DATA");
    }

    /**
     * Uses the preferences that are not bound to an account.
     */
    @Deprecated
    public SessionPrefsStore() {
        this.prefs = this.openPrefs("PREF_SESSION_DATA");
    }

    private SharedPreferences openPrefs(String key) {
        return AppPreferences2.getPreferences(Evernote.getAppContext(), key);
    }

    private void ensureEditor() {
        if (this.editor == null) {
            this.editor = this.prefs.edit();
        }
    }

    public void commit() {
        if (this.editor != null) {
            // apply() writes in the background. Dropping the editor makes the next write start a
            // new batch.
            this.editor.apply();
            this.editor = null;
        }
    }

    public SessionTracker2.SessionStore clearAll() {
        this.ensureEditor();

        // SharedPreferences runs clear() before the other edits of the same batch, so puts made
        // earlier or later before commit() survive it.
        this.editor.clear();

        return this;
    }

    public int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return this.prefs.getLong(key, defValue);
    }

    public SessionTracker2.SessionStore putInt(String key, int value) {
        this.ensureEditor();

        this.editor.putInt(key, value);

        return this;
    }

    public SessionTracker2.SessionStore putLong(String key, long value) {
        this.ensureEditor();

        this.editor.putLong(key, value);

        return this;
    }

    public SessionTracker2.SessionStore remove(String key) {
        this.ensureEditor();

        this.editor.remove(key);

        return this;
    }

    // Copies the data of the preferences that are not bound to an account
    void copyLegacyPreferences() {
        SharedPreferences legacy = this.openPrefs("PREF_SESSION_DATA");

        legacy.getAll();

        AppUpgrader.putAllPreferences(this.prefs, legacy.getAll());
    }
}
