/*
 * Copies the option picked in the view-options dialog into the note list fragment's viewOptions
 * field. No refresh happens here.
 */
package com.evernote.ui;

import com.evernote.ui.helper.ViewOptionsDialogs.OptionChangeListener;

class NoteListPositionListener implements OptionChangeListener {
    final NoteListFragment fragment;

    NoteListPositionListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOptionChanged(int option) {
        this.fragment.viewOptions = option;
    }
}
