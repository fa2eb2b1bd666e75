package com.evernote.ui.note;

import android.content.DialogInterface;

/**
 * Button listener that does nothing; the fragment argument is not kept.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

    CancelDialogListener(SingleNoteFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empty body
    }
}
