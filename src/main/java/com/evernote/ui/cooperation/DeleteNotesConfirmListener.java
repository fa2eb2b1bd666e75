/*
 * Positive-button handler for the delete confirmation dialog: it starts deleting through the
 * fragment's static helper with the current action mode, then dismisses the dialog.
 */
package com.evernote.ui.cooperation;

import android.content.DialogInterface;
import android.view.ActionMode;

class DeleteNotesConfirmListener implements DialogInterface.OnClickListener {
    final CooperationSpaceNotesFragment fragment;
    final ActionMode mode;

    DeleteNotesConfirmListener(CooperationSpaceNotesFragment fragment, ActionMode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CooperationSpaceNotesFragment.deleteNotes(fragment, mode);
        dialog.dismiss();
    }
}
