/*
 * On dialog cancel, hides the soft keyboard for the dialog's text field and removes the fragment's
 * dialog with id 2121.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evernote.ui.helper.DisplayUtils;

class RemoveDialogOnCancelListener implements DialogInterface.OnCancelListener {
    final EditText text;
    final EvernoteFragment fragment;

    RemoveDialogOnCancelListener(EditText text, EvernoteFragment fragment) {
        this.text = text;
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Errors from hiding the keyboard are swallowed, so the dialog removal below still runs.
        try {
            DisplayUtils.hideKeyboard(this.text);
        } catch(Exception e) {
        }

        this.fragment.betterRemoveDialog(2121);
    }
}
