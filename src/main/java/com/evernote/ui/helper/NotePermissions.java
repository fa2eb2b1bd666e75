/*
 * Holds per-note restriction flags, each paired with an int session value, and copies them to and
 * from an Android Bundle under fixed SI_ keys so they survive saved-instance state. fromBundle and
 * toBundle use the same key for each field, so a round trip restores every field. A null input
 * gives null in either direction, and keys missing from a Bundle read back as false or 0.
 */
package com.evernote.ui.helper;

import android.os.Bundle;

/**
 * Plain mutable holder: every field is public, and nothing validates or links the values.
 */
public class NotePermissions {

    /**
     * Flags default to false, both in a new instance and when their key is absent from a Bundle.
     */
    public boolean noRead;
    public boolean noUpdateTitle;
    public boolean noUpdateContent;
    public boolean noEmail;
    public boolean noShare;
    public boolean noSharePublicly;
    public boolean noExpungeNote;
    public boolean noDelete;
    public boolean noSetNotebook;
    public boolean noSetTags;
    public boolean noSetNoteAttributes;
    public boolean noGetNoteVersion;

    /**
     * Each session value is stored under its flag's key plus "_S" and defaults to 0.
     */
    public int readSession;
    public int updateTitleSession;
    public int updateContentSession;
    public int emailSession;
    public int shareSession;
    public int sharePubliclySession;
    public int expungeNoteSession;
    public int deleteSession;
    public int setNotebookSession;
    public int setTagsSession;
    public int setNoteAttributesSession;
    public int getNoteVersionSession;

    /**
     * Builds a fresh instance from the Bundle, reading every field with an explicit default, so a
     * Bundle from an older or partial save still loads. Returns null, not an empty instance, for a
     * null Bundle, and callers must handle that.
     */
    public static NotePermissions fromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        NotePermissions np = new NotePermissions();

        np.noRead = savedInstanceState.getBoolean("SI_NO_READ", false);
        np.noUpdateTitle = savedInstanceState.getBoolean("SI_NO_UPDATE_TITLE", false);
        np.noUpdateContent = savedInstanceState.getBoolean("SI_NO_UPDATE_CONTENT", false);
        np.noEmail = savedInstanceState.getBoolean("SI_NO_EMAIL", false);
        np.noShare = savedInstanceState.getBoolean("SI_NO_SHARE", false);
        np.noSharePublicly = savedInstanceState.getBoolean("SI_NO_SHARE_PUBLICLY", false);
        np.noExpungeNote = savedInstanceState.getBoolean("SI_NO_EXPUNGE_NOTE", false);
        // noDelete is stored under the SI_NO_SET_IS_ACTIVE key rather than a key matching its
        // name; toBundle uses the same key, and the two must stay in step.
        np.noDelete = savedInstanceState.getBoolean("SI_NO_SET_IS_ACTIVE", false);
        np.noSetNotebook = savedInstanceState.getBoolean("SI_NO_SET_NOTEBOOK", false);
        np.noSetTags = savedInstanceState.getBoolean("SI_NO_SET_TAGS", false);
        np.noSetNoteAttributes = savedInstanceState.getBoolean("SI_NO_SET_NOTE_ATTRIBUTES", false);
        np.noGetNoteVersion = savedInstanceState.getBoolean("SI_NO_GET_NOTE_VERSION", false);

        np.readSession = savedInstanceState.getInt("SI_NO_READ_S", 0);
        np.updateTitleSession = savedInstanceState.getInt("SI_NO_UPDATE_TITLE_S", 0);
        np.updateContentSession = savedInstanceState.getInt("SI_NO_UPDATE_CONTENT_S", 0);
        np.emailSession = savedInstanceState.getInt("SI_NO_EMAIL_S", 0);
        np.shareSession = savedInstanceState.getInt("SI_NO_SHARE_S", 0);
        np.sharePubliclySession = savedInstanceState.getInt("SI_NO_SHARE_PUBLICLY_S", 0);
        np.expungeNoteSession = savedInstanceState.getInt("SI_NO_EXPUNGE_NOTE_S", 0);
        // deleteSession likewise uses SI_NO_SET_IS_ACTIVE_S, matching toBundle.
        np.deleteSession = savedInstanceState.getInt("SI_NO_SET_IS_ACTIVE_S", 0);
        np.setNotebookSession = savedInstanceState.getInt("SI_NO_SET_NOTEBOOK_S", 0);
        np.setTagsSession = savedInstanceState.getInt("SI_NO_SET_TAGS_S", 0);
        np.setNoteAttributesSession = savedInstanceState.getInt("SI_NO_SET_NOTE_ATTRIBUTES_S", 0);
        np.getNoteVersionSession = savedInstanceState.getInt("SI_NO_GET_NOTE_VERSION_S", 0);

        return np;
    }

    /**
     * Writes every field into a new Bundle on each call, using the keys fromBundle reads; a null
     * holder gives a null Bundle.
     */
    public static Bundle toBundle(NotePermissions np) {
        if (np == null) {
            return null;
        }
        Bundle b = new Bundle();
        b.putBoolean("SI_NO_READ", np.noRead);
        b.putBoolean("SI_NO_UPDATE_TITLE", np.noUpdateTitle);
        b.putBoolean("SI_NO_UPDATE_CONTENT", np.noUpdateContent);
        b.putBoolean("SI_NO_EMAIL", np.noEmail);
        b.putBoolean("SI_NO_SHARE", np.noShare);
        b.putBoolean("SI_NO_SHARE_PUBLICLY", np.noSharePublicly);
        b.putBoolean("SI_NO_EXPUNGE_NOTE", np.noExpungeNote);
        b.putBoolean("SI_NO_SET_IS_ACTIVE", np.noDelete);
        b.putBoolean("SI_NO_SET_NOTEBOOK", np.noSetNotebook);
        b.putBoolean("SI_NO_SET_TAGS", np.noSetTags);
        b.putBoolean("SI_NO_SET_NOTE_ATTRIBUTES", np.noSetNoteAttributes);
        b.putBoolean("SI_NO_GET_NOTE_VERSION", np.noGetNoteVersion);

        b.putInt("SI_NO_READ_S", np.readSession);
        b.putInt("SI_NO_UPDATE_TITLE_S", np.updateTitleSession);
        b.putInt("SI_NO_UPDATE_CONTENT_S", np.updateContentSession);
        b.putInt("SI_NO_EMAIL_S", np.emailSession);
        b.putInt("SI_NO_SHARE_S", np.shareSession);
        b.putInt("SI_NO_SHARE_PUBLICLY_S", np.sharePubliclySession);
        b.putInt("SI_NO_EXPUNGE_NOTE_S", np.expungeNoteSession);
        b.putInt("SI_NO_SET_IS_ACTIVE_S", np.deleteSession);
        b.putInt("SI_NO_SET_NOTEBOOK_S", np.setNotebookSession);
        b.putInt("SI_NO_SET_TAGS_S", np.setTagsSession);
        b.putInt("SI_NO_SET_NOTE_ATTRIBUTES_S", np.setNoteAttributesSession);
        b.putInt("SI_NO_GET_NOTE_VERSION_S", np.getNoteVersionSession);

        return b;
    }

    /**
     * Labels use m-prefixed names and a Permissions prefix that differ from the field names, so
     * this text does not match the Bundle keys or fields.
     */
    @Override
    public String toString() {
        return "Permissions{" +
                "mNoRead=" + noRead +
                ", mNoUpdateTitle=" + noUpdateTitle +
                ", mNoUpdateContent=" + noUpdateContent +
                ", mNoEmail=" + noEmail +
                ", mNoShare=" + noShare +
                ", mNoSharePublicly=" + noSharePublicly +
                ", mNoExpungeNote=" + noExpungeNote +
                ", mNoDelete=" + noDelete +
                ", mNoSetNotebook=" + noSetNotebook +
                ", mNoSetTags=" + noSetTags +
                ", mNoSetNoteAttributes=" + noSetNoteAttributes +
                ", mNoGetNoteVersion=" + noGetNoteVersion +
                ", mReadSession=" + readSession +
                ", mUpdateTitleSession=" + updateTitleSession +
                ", mUpdateContentSession=" + updateContentSession +
                ", mEmailSession=" + emailSession +
                ", mShareSession=" + shareSession +
                ", mSharePubliclySession=" + sharePubliclySession +
                ", mExpungeNoteSession=" + expungeNoteSession +
                ", mDeleteSession=" + deleteSession +
                ", mSetNotebookSession=" + setNotebookSession +
                ", mSetTagsSession=" + setTagsSession +
                ", mSetNoteAttributesSession=" + setNoteAttributesSession +
                ", mGetNoteVersionSession=" + getNoteVersionSession +
                '}';
    }
}
