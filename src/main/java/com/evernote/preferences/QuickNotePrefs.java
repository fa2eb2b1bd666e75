/*
 * Stores the state of one quick note in the "QuickNotePreferences" shared preferences, with every
 * key name extended by a per-instance suffix so that separate instances keep separate entries.
 * PrefKey lists the stored fields and the value type each must have. QuickNoteValues is an
 * in-memory map of those fields that can be filled from a note cursor and draft, compared key by
 * key, and written back through persistValues. Strings are stored Base64-encoded and decoded on
 * read, longs are stored as they are, and a null value removes the key. isNoteFresh combines the
 * stored note and notebook GUIDs with the save timestamp to decide whether the stored note is
 * still usable.
 */
package com.evernote.preferences;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.Base64Util;
import com.evernote.util.MapBasedObject;

import logging.Logger2;
import com.evernote.note.composer.draft.NoteDraft;

import java.nio.charset.Charset;
import java.util.Date;

public class QuickNotePrefs {
    protected static final Logger2 LOG = new Logger2(QuickNotePrefs.class.getSimpleName(), null);

    /**
     * Debug logging in persistNoteGuid and resetAllData runs only when isBillingEnabled() returns
     * false, and the flag is fixed once the class loads.
     */
    private static final boolean DEBUG = !Evernote.isBillingEnabled();

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Appended to every key name by keyFor and suffixedKey, so instances with different suffixes
     * never share entries within the one preferences file.
     */
    private String keySuffix;

    private QuickNotePrefs(String keySuffix_) {
        keySuffix = android.support.v4.media.b_2.concat("-", keySuffix_);
    }

    public static QuickNotePrefs create(String keySuffix_) {
        // Returns null for a null or empty suffix, so callers must check the result before using
        // it.
        return TextUtils.isEmpty(keySuffix_) ? null : new QuickNotePrefs(keySuffix_);
    }

    /**
     * Each constant pairs the base preference key name with the Java type its value must have, and
     * toString returns that key name.
     */
    public enum PrefKey implements MapBasedObject.TypedField {
        NOTEGUID("note", String.class),
        NOTEBOOKGUID("notebook", String.class),
        LINKEDNOTEBOOKGUID("linkedNotebook", String.class),
        TITLE("title", String.class),
        CONTENT("content", String.class),
        REMINDER_DUE_DATE("reminder", Long.class),
        REMINDER_TASK_ORDER("reminder_task_order", Long.class),
        TIMESAVED("timeSaved", Long.class);

        private final Class<?> mTypeClass;
        private final String mPrefKey;

        PrefKey(String key, Class<?> typeClass) {
            mPrefKey = key;
            mTypeClass = typeClass;
        }

        @Override
        public Class<?> type() {
            return mTypeClass;
        }

        public boolean isLong() {
            return mTypeClass.equals(Long.class);
        }

        public boolean isString() {
            return mTypeClass.equals(String.class);
        }

        /**
         * True only for a non-null value of exactly this key's type; for example, an Integer is
         * rejected for REMINDER_DUE_DATE because it is not a Long.
         */
        public boolean validateValue(Object value) {
            return (value != null) && mTypeClass.isInstance(value);
        }

        /**
         * Treats null, an empty string for string keys and 0 for long keys as empty. The value
         * must already match the key's type, because a mismatched value makes the cast throw
         * ClassCastException.
         */
        public boolean isEmptyValue(Object value) {
            return value == null
                       || (isString() && TextUtils.isEmpty((String) value))
                       || (isLong() && (Long) value == 0);
        }

        @Override
        public String toString() {
            return mPrefKey;
        }
    }

    public static class QuickNoteValues extends MapBasedObject<PrefKey, QuickNoteValues> {

        public QuickNoteValues() {
            super(PrefKey.class);
        }

        @Override
        protected QuickNoteValues self() {
            return this;
        }

        public QuickNoteValues setValue(PrefKey key, Object value) {
            return (QuickNoteValues) putIfChanged(key, value);
        }

        public Object getValue(PrefKey key, Object defaultValue) {
            return getObjectOrDefault(key, null);
        }

        public long getLong(PrefKey key, long defaultValue) {
            return getObjectOrDefault(key, defaultValue);
        }

        public String getString(PrefKey key, String defaultValue) {
            return getObjectOrDefault(key, defaultValue);
        }

        /**
         * Compares only the given keys. A pair counts as equal when both sides are the same
         * reference, when both are empty by isEmptyValue, or when equals agrees. For example, a
         * null TITLE matches an empty TITLE, and a 0 REMINDER_DUE_DATE matches a null one.
         */
        public boolean equalsValues(PrefKey[] keys, QuickNoteValues otherValues) {
            for (PrefKey key : keys) {
                Object keyValue = getObjectOrDefault(key, null);
                Object otherKeyValue = otherValues.getObjectOrDefault(key, null);
                if (keyValue != otherKeyValue
                        && !(key.isEmptyValue(keyValue) && key.isEmptyValue(otherKeyValue))
                        && !(keyValue != null && otherKeyValue != null && keyValue.equals(otherKeyValue))) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Copies only TITLE, CONTENT and the two reminder fields from the note and draft; the GUID
         * keys and TIMESAVED fall to the default branch and are skipped. Errors from the cursor or
         * draft reach the caller.
         */
        public void fillFromNote(PrefKey[] keys, NoteListCursor note, NoteDraft draft) throws Exception {
            for (PrefKey key : keys) {
                switch (key) {
                    case TITLE:
                        putIfChanged(key, note.getSectionFooter(DEFAULT_FLAGS));
                        break;
                    // Strips the exact fixed ENML prologue with its opening div, and the closing
                    // div, then converts the rest to plain text. Content whose header differs by
                    // even one character keeps that header, and the whole text is passed to
                    // Html.fromHtml.
                    case CONTENT: {
                        putIfChanged(
                            key,
                            Html
                                .fromHtml(
                                    draft
                                        .getContent()
                                        .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                                                     "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                                                     "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; " +
                                                     "-webkit-line-break: after-white-space;\">" +
                                                     "<div>", "")
                                        .replace("</div></en-note>", "")
                                )
                                .toString()
                        );
                    }
                    break;
                    case REMINDER_DUE_DATE: {
                        Date dueDate = note.getReminder(DEFAULT_FLAGS).dueDate;
                        // A missing due date becomes 0, which isEmptyValue counts as empty. The
                        // ternary yields a long, so the stored value is a Long that matches the
                        // key type.
                        putIfChanged(key, dueDate == null ? 0 : dueDate.getTime());
                    }
                    break;
                    case REMINDER_TASK_ORDER: {
                        Date taskOrder = note.getReminder(DEFAULT_FLAGS).taskOrder;
                        // Same rule as the due date: a missing task order is stored as a 0 Long.
                        putIfChanged(key, taskOrder == null ? 0 : taskOrder.getTime());
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the stored key name, for example "title" followed by keySuffix for TITLE; it gives
     * the same result as suffixedKey(key.mPrefKey).
     */
    private String keyFor(PrefKey quickNoteKey) {
        return quickNoteKey.mPrefKey + keySuffix;
    }

    private String suffixedKey(String plainKey) {
        return plainKey + keySuffix;
    }

    /**
     * Returns null when the key is absent, stored empty, or not valid Base64, because decoding
     * errors are swallowed. The decoded bytes become text using the platform default charset.
     */
    private String readDecodedString(SharedPreferences prefs, PrefKey key) {
        String encoded = prefs.getString(keyFor(key), null);
        String decoded = null;
        if (!TextUtils.isEmpty(encoded)) {
            try {
                decoded = new String(Base64.decode(encoded.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
            } catch (Exception ex) {
                // pass
            }
        }
        return decoded;
    }

    /**
     * A key counts as set only if it decodes to a non-empty string.
     */
    private boolean hasValue(SharedPreferences prefs, PrefKey key) {
        return !TextUtils.isEmpty(readDecodedString(prefs, key));
    }

    /**
     * Only queues changes on the editor; nothing is saved until the caller applies it. Strings go
     * through Base64Util.encodeBase64 so that readDecodedString can decode them, and Longs are
     * stored directly. Any other type, such as an Integer, is logged and not stored.
     */
    private SharedPreferences.Editor putValue(SharedPreferences.Editor editor, PrefKey key, Object value) {
        String suffixedKey = suffixedKey(key.mPrefKey);
        if (value == null) {
            editor.remove(suffixedKey);
        } else if (value instanceof String) {
            String encoded = Base64Util.encodeBase64((String) value);
            editor.putString(suffixedKey, encoded);
        } else if (value instanceof Long) {
            editor.putLong(suffixedKey, (long) value);
        } else {
            LOG.error("putValue: Unknown type for value:  " + value, null);
        }
        return editor;
    }

    @Nullable
    public String getNoteGuid() {
        return readDecodedString(getPreferences(), PrefKey.NOTEGUID);
    }

    /**
     * Every read and write goes through this one named preferences file; loadValues and isEmpty
     * both handle a null result.
     */
    SharedPreferences getPreferences() {
        return AppPreferences2.getPreferences(Evernote.getAppContext(), "QuickNotePreferences");
    }

    /**
     * Passing null for keys loads every PrefKey. Only keys present in the file are set, and a
     * string entry that decodes to null is left out, so absent fields stay unset instead of taking
     * defaults. Returns null only when getPreferences gives null.
     */
    @Nullable
    public QuickNoteValues loadValues(PrefKey[] keys) {
        QuickNoteValues quickNote = new QuickNoteValues();

        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return null;
        }

        if (keys == null) {
            keys = PrefKey.values();
        }

        for (PrefKey key : keys) {
            String prefKey = keyFor(key);
            if (prefs.contains(prefKey)) {
                if (key.isString()) {
                    String stringValue = readDecodedString(prefs, key);
                    if (stringValue != null) {
                        quickNote.setValue(key, stringValue);
                    }
                } else if (key.isLong()) {
                    // A key that is present but holds a non-long type makes getLong throw
                    // ClassCastException, which this method does not catch.
                    Long longValue = prefs.getLong(prefKey, 0);
                    if (longValue != null) {
                        quickNote.setValue(key, longValue);
                    }
                }
            }
        }

        return quickNote;
    }

    /**
     * True when no PrefKey entry exists for this suffix, or when getPreferences gives null. Any
     * stored entry, even one holding 0, makes the result false.
     */
    public boolean isEmpty() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            for (PrefKey key : PrefKey.values()) {
                if (prefs.contains(suffixedKey(key.mPrefKey))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Nullable
    public boolean hasLinkedNotebookGuid() {
        SharedPreferences preferences = getPreferences();
        // True only when the linked notebook GUID decodes to a non-empty string.
        return hasValue(preferences, PrefKey.LINKEDNOTEBOOKGUID);
    }

    /**
     * Writes the note GUID, one notebook GUID and the save time through a single editor. A null
     * noteGuid removes the note key and stores TIMESAVED as 0. A null notebookGuid removes the
     * chosen notebook key.
     */
    public void persistNoteGuid(String noteGuid, String notebookGuid, boolean isLinkedNotebook) {
        if (DEBUG) {
            android.support.v4.media.session.e_2.appendAndLogDebug(
                    android.support.v4.media.session.e_2.builderOf("persistNoteGUID - noteGuid = ", noteGuid, "; persistanceKey = "),
                    keySuffix, LOG, null);
        }

        SharedPreferences.Editor editor = getPreferences().edit();

        putValue(editor, PrefKey.NOTEGUID, noteGuid);
        // Only one of the two notebook keys is written here. The other key is removed so no
        // earlier value remains.
        putValue(editor, isLinkedNotebook ? PrefKey.LINKEDNOTEBOOKGUID : PrefKey.NOTEBOOKGUID, notebookGuid);
        putValue(editor, isLinkedNotebook ? PrefKey.NOTEBOOKGUID : PrefKey.LINKEDNOTEBOOKGUID, null);
        long now = noteGuid == null ? 0 : System.currentTimeMillis();
        // isNoteFresh compares this timestamp against maxAge to judge whether the stored note is
        // too old.
        putValue(editor, PrefKey.TIMESAVED, now);

        // apply writes to disk in the background; reads made right after it see the new in-memory
        // values.
        editor.apply();
    }

    /**
     * Writes every key the values object reports, and a key whose value is null has its entry
     * removed.
     */
    public void persistValues(QuickNoteValues qnValues) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (PrefKey key : qnValues.getKeys()) {
            putValue(editor, key, qnValues.getValue(key, null));
        }
        editor.apply();
    }

    public void resetAllData() {
        if (DEBUG) {
            android.support.v4.media.session.e_2.appendAndLogDebug(new StringBuilder("resetAllData - persistanceKey = "), keySuffix, LOG, null);
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        // Removes the entries of this suffix only; entries stored under other suffixes in the same
        // file are kept.
        for (PrefKey key : PrefKey.values()) {
            editor.remove(suffixedKey(key.mPrefKey));
        }

        editor.apply();
    }

    /**
     * Needs a decodable note GUID and either notebook GUID, otherwise it returns false. A maxAge
     * of 0 skips the age test. Otherwise the note stays fresh while timeSaved + maxAge is not
     * below now: a note saved at 1000 with maxAge 500 is fresh at 1500 and stale at 1501.
     */
    public boolean isNoteFresh(long maxAge) {
        SharedPreferences prefs = getPreferences();
        boolean hasNote = hasValue(prefs, PrefKey.NOTEGUID);
        boolean hasBook = hasValue(prefs, PrefKey.LINKEDNOTEBOOKGUID) || hasValue(prefs, PrefKey.NOTEBOOKGUID);

        if (hasNote && hasBook) {
            if (maxAge != 0) {
                PrefKey key = PrefKey.TIMESAVED;
                long timeSaved;
                SharedPreferences prefs1 = getPreferences();
                try {
                    timeSaved = prefs1.getLong(keyFor(key), 0);
                } catch (Exception ex) {
                    timeSaved = 0;
                }
                if (timeSaved + maxAge < System.currentTimeMillis()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
