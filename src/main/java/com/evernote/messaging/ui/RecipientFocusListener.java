/*
 * Forwards every focus change of the recipient input, with the view and its new focus state, to
 * RecipientField.onFocusChanged.
 */
package com.evernote.messaging.ui;

import android.view.View;

class RecipientFocusListener implements View.OnFocusChangeListener {
    final RecipientField recipientField;

    RecipientFocusListener(RecipientField recipientField) {
        this.recipientField = recipientField;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.recipientField.onFocusChanged(v, hasFocus);
    }
}
