/*
 * Dialog button handler that only dismisses the dialog; the fragment given to its constructor is
 * not stored.
 */
package com.evernote.ui.cooperation;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(CooperationSpaceNotesFragment cooperationSpaceNotesFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
