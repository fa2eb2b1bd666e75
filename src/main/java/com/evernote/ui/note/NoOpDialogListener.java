package com.evernote.ui.note;

import android.content.DialogInterface;

/**
 * Button listener that does nothing; the dialog's own handling still applies.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {

    NoOpDialogListener(SingleNoteFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // empty body
    }
}
