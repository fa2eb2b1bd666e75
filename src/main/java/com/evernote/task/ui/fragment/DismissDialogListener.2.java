package com.evernote.task.ui.fragment;

import android.content.DialogInterface;

/**
 * Closes a dialog without doing anything else.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(TaskDetailFragment taskDetailFragment) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
