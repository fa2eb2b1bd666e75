package com.evernote.ui;

import functions.ThrowingRunnable;

/**
 * Handles the next pending attachment when it runs.
 */
class OcrInsertRunnable implements ThrowingRunnable {
    final NewNoteFragment fragment;

    OcrInsertRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.processNextAttachment();
    }
}
