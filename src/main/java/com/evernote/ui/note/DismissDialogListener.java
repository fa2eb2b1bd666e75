/*
 * A click listener for a dialog button that only dismisses the dialog; the fragment argument is
 * not kept.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(CeNoteFragment CeNoteFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
