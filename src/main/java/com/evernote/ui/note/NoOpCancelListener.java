/*
 * A cancel listener that does nothing when the dialog is cancelled; the fragment argument is not
 * stored.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {

    NoOpCancelListener(SingleNoteFragment singleNoteFragment) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // no op
    }
}
