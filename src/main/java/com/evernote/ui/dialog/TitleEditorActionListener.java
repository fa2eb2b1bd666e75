/*
 * Moves focus from the title to the message field when the keyboard's Done action is pressed. It
 * returns true only for that action, so any other action gets its default handling.
 */
package com.evernote.ui.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TitleEditorActionListener implements TextView.OnEditorActionListener {
    final QuickNoteDialogActivity activity;

    TitleEditorActionListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {

        if (i == EditorInfo.IME_ACTION_DONE) {
            activity.messageEdit.requestFocus();
            return true;
        } else {
            return false;
        }
    }
}
