/*
 * Cancels the quick note in the given activity when its negative button is clicked.
 */
package com.evernote.ui.dialog;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {

    final QuickNoteDialogActivity activity;

    NegativeClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelNote();
    }
}
