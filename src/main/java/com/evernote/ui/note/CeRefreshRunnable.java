/*
 * A Runnable that, when run, makes the held CeNoteFragment copy its note link.
 */
package com.evernote.ui.note;

class CeRefreshRunnable implements Runnable {
    final CeNoteFragment fragment;

    CeRefreshRunnable(CeNoteFragment CeNoteFragment) {
        this.fragment = CeNoteFragment;
    }

    @Override
    public void run() {
        fragment.copyNoteLink();
    }
}
