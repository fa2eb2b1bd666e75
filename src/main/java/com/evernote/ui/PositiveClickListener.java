/*
 * OK handler of NotebookDialog: it takes the trimmed name, dismisses the dialog, reports
 * submitting and starts NotebookSubmitRunnable on a new thread.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final NotebookDialog dialog;
    final EditText nameInput;
    final NotebookDialog.NotebookDialogCallback callback;

    PositiveClickListener(NotebookDialog dialog, EditText nameInput, NotebookDialog.NotebookDialogCallback callback) {
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        try {
            final String theName = nameInput.getText().toString().trim();
            // Dismissing first also removes any pending name check through the dialog's dismiss
            // listener.
            d.dismiss();
            callback.onSubmitting(true);

            // True only for a personal notebook whose selected entry is offline; with business
            // true the result is false.
            boolean offline = !dialog.business && dialog.selectedNotebook != null && dialog.selectedNotebook.isOffline;

            new Thread(new NotebookSubmitRunnable(this, dialog.business, theName, offline)).start();
        } catch (Exception e) {
            NotebookDialog.LOGGER.g("SetPostiveButton()::failed", e);
        }
    }
}
