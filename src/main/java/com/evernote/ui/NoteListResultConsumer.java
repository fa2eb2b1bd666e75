package com.evernote.ui;

import java.util.HashMap;

import io.reactivex.functions.Consumer;

/**
 * Records the outcome of one note of a co-space move (true: moved, false: failed) under its guid,
 * then lets the note list finish the move (it ends multi-select and refreshes).
 */
class NoteListResultConsumer implements Consumer<Object> {
    final NoteListFragment fragment;
    final HashMap notesByGuid;
    final boolean succeeded;

    NoteListResultConsumer(NoteListFragment fragment, HashMap notesByGuid, boolean succeeded) {
        this.fragment = fragment;
        this.notesByGuid = notesByGuid;
        this.succeeded = succeeded;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object noteGuid) {
        notesByGuid.put(String.valueOf(noteGuid), succeeded);
        NoteListFragment.moveNotesToSpace(fragment, notesByGuid);
    }
}
