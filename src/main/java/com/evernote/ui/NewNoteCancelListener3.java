/*
 * Cancelling the latest-note download dialog closes the activity only when the note has not loaded
 * yet. If it has loaded, the note stays open.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener3 implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener3(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        NewNoteFragment.LOG.debug("DLG_DOWNLOADING_LATEST_NOTE::onCancel", (Throwable)null);
        if (!this.fragment.noteLoaded) {
            this.fragment.finishActivity();
        }

    }
}
