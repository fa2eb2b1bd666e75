/*
 * A Runnable that asks the held SingleNoteFragment to refresh its note from the server.
 */
package com.evernote.ui.note;

class SingleNoteActionRunnable implements Runnable {
    final SingleNoteFragment fragment;

    SingleNoteActionRunnable(SingleNoteFragment singleNoteFragment) {
        this.fragment = singleNoteFragment;
    }

    @Override
    public void run() {
        fragment.refreshNoteFromServer2();
    }
}
