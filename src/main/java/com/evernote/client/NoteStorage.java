package com.evernote.client;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where one account keeps its notes' files: the ENML content a note shows (the draft copy while
 * it has unsaved changes) and the draft folder an open note is edited in.
 */
public class NoteStorage {

    private final BaseAccount account;

    NoteStorage(@NonNull BaseAccount account) {
        this.account = account;
    }

    /** Opens the note's current ENML content (downloaded first when the device lacks it). */
    public InputStream openContent(String guid, boolean isLinked) throws IOException {
        return account.getFileHelper().openEnmlStream(guid, isLinked);
    }

    /** The folder of the note's draft (inside the note's folder), created when create is set. */
    public String resolvePath(String guid, boolean isLinked, boolean create) throws IOException {
        return account.getFileHelper().getDraftPath(guid, isLinked, create);
    }
}
