package com.evernote.ui.helper;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;

/**
 * Note list over the linked (shared / business) notes table. The linked-table projection and
 * queries are {@link TagListAdapter}'s; this is the name the note screens use for it.
 */
public class LinkedNoteListCursor extends TagListAdapter {

    public LinkedNoteListCursor(@NonNull BaseAccount account) {
        super(account);
    }
}
