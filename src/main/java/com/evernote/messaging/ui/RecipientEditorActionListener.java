/*
 * Turns the keyboard's next and done actions in the recipient input into a submit call on the
 * owning RecipientField.
 */
package com.evernote.messaging.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class RecipientEditorActionListener implements TextView.OnEditorActionListener {
    final RecipientField recipientField;

    RecipientEditorActionListener(RecipientField recipientField) {
        this.recipientField = recipientField;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the "next" and "done" IME actions are handled
        if (actionId != 5 && actionId != 6) {
            return false;
        }
        this.recipientField.submit();
        // Returning true marks the action as consumed, so the default editor action handling does
        // not also run.
        return true;
    }
}
