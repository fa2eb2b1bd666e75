package com.evernote.ui;

/**
 * Moves the fragment on to its next queued attachment.
 */
class RefreshNoteRunnable implements Runnable {
    final NewNoteFragment fragment;

    RefreshNoteRunnable(NewNoteFragment newnotefragment) {
        fragment = newnotefragment;
    }

    @Override
    public void run() {
        fragment.processNextAttachment();
    }
}
