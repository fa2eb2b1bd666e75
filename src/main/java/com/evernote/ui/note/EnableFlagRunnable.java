/*
 * Sets the held SingleNoteFragment's noteState.enabled to true when run; it never sets it back to
 * false.
 */
package com.evernote.ui.note;

class EnableFlagRunnable implements Runnable {
    final SingleNoteFragment fragment;

    EnableFlagRunnable(SingleNoteFragment singleNoteFragment) {
        this.fragment = singleNoteFragment;
    }

    @Override
    public void run() {
        fragment.noteState.enabled = true;
    }
}
