/*
 * RxJava action that asks the note fragment to process its next attachment when it runs.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class OcrInsertRunnable implements Action {
    final NewNoteFragment fragment;

    OcrInsertRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.processNextAttachment();
    }
}
