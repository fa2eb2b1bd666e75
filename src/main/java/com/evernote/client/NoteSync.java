package com.evernote.client;

import androidx.annotation.NonNull;

import app.auth.Note;
import app.syvotro.NoteSyncHelper;

import com.evernote.ui.helper.NotePermissionHelper;

/**
 * Brings one note of an account up to date with the service now, outside a full sync: the
 * service's copy is fetched through the note's own session and, when its update count differs
 * from the local one, written to the local database the way the note lock's refresh does.
 */
public class NoteSync {

    private final BaseAccount account;

    NoteSync(@NonNull BaseAccount account) {
        this.account = account;
    }

    /** Fetches the note and stores the service's version when it is not the local one. */
    public void syncNote(String guid, boolean linked, boolean business) throws Exception {
        BaseSession session = NotePermissionHelper.getSessionForNote(guid, account);
        NoteStoreConnection connection = session.getSyncConnection();
        try {
            Note note = NoteSyncHelper.getInstance().fetchNote(guid, session, connection);
            if (note.getUpdateSequenceNum() == account.noteHelper().getCurrentUsn2(guid, linked)) {
                return;
            }
            NoteSyncHelper.getInstance().updateLocalNote(account, guid, note, linked, business, session,
                    connection, null, null, true, null);
        } finally {
            connection.shutdown();
        }
    }
}
