/*
 * Note-header shared-privilege callback that only keeps a reference to its note fragment.
 */
package com.evernote.ui;

public final class NoteHeaderListener implements NoteHeaderView.SharedPrivilegeCallback {
    public NoteHeaderListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    public final NewNoteFragment fragment;
}
