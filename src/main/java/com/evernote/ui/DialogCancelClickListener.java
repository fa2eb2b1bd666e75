/*
 * Dismisses the dialog whenever it is cancelled.
 */
package com.evernote.ui;

import android.content.DialogInterface;

/**
 * dismiss listener for OnCancelListener
 */
class DialogCancelClickListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
