/*
 * Supplies a NoteListFragment's skittleHelper as its skittle bar, returning whatever the field
 * holds at each call, null included.
 */
package com.evernote.ui;

import com.evernote.ui.skittles.SkittleBar;

class SkittlesProvider implements EvernoteFragment.SkittleProvider {
    final NoteListFragment fragment;

    SkittlesProvider(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override // com.evernote.ui.EvernoteFragment.SkittleProvider
    public SkittleBar getSkittle() {
        return this.fragment.skittleHelper;
    }
}
