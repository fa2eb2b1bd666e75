/*
 * Cancelling the decrypt progress dialog cancels the fragment's running decrypt task and clears
 * the reference, so it is not cancelled twice. Any exception is logged rather than thrown.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DecryptCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    DecryptCancelListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            if (this.fragment.decryptTask != null) {
                this.fragment.decryptTask.cancel(true);
                this.fragment.decryptTask = null;
            }
        } catch (Exception e) {
            NewNoteFragment.LOG.error("DLG_PROGRESS_DECRYPT::onCancel", e);
        }

    }
}
