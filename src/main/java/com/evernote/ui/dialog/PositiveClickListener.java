/*
 * Saves the quick note in the given activity when its positive button is clicked.
 */
package com.evernote.ui.dialog;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {

    final QuickNoteDialogActivity activity;

    PositiveClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveNote();
    }
}
