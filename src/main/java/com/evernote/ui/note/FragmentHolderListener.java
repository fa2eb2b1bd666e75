/*
 * A NoteHistoryCallback that holds a CeNoteFragment; it declares no methods of its own.
 */
package com.evernote.ui.note;

class FragmentHolderListener implements NoteHistoryCallback {
    final CeNoteFragment fragment;

    FragmentHolderListener(CeNoteFragment CeNoteFragment) {
        this.fragment = CeNoteFragment;
    }

}
