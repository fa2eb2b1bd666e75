package com.evernote.ui.helper;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;

/**
 * A note list that wraps rows supplied from outside the notes tables (e.g. a note opened from a
 * share link) rather than the account's own note rows; screens treat such notes as not
 * launchable in their content-class app.
 */
public class NoteCursorWrapper extends NoteListCursor {

    public NoteCursorWrapper(@NonNull BaseAccount account) {
        super(account);
    }
}
