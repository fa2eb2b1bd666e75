/*
 * Dismisses the dialog on any button click, whatever the which value.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
