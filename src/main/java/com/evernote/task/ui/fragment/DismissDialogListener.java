/*
 * Dialog button handler that only dismisses the dialog; the fragment argument is not stored.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(TaskFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
