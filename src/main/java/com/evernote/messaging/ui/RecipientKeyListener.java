/*
 * Gives the recipient input two keyboard shortcuts. Delete on empty text first hides the end
 * bubble if it is shown, and only a later press removes a recipient. Enter with typed text commits
 * it through commitRecipient.
 */
package com.evernote.messaging.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evernote.messaging.recipient.RecipientItem;

class RecipientKeyListener implements View.OnKeyListener {
    final RecipientField recipientField;

    RecipientKeyListener(RecipientField recipientField) {
        this.recipientField = recipientField;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextView textView = (TextView) v;
        int action = event.getAction();
        // Delete key pressed on an empty input
        if (action == 0 && keyCode == 67 && TextUtils.isEmpty(textView.getText())) {
            // With no recipients the delete falls through to the Enter check and returns false,
            // letting the input handle the key itself.
            if (!this.recipientField.recipients.isEmpty()) {
                if (this.recipientField.bubbleField.hasEndBubble()) {
                    this.recipientField.bubbleField.setShowEndBubble(false);
                    // Sets the same flag in the same way as RecipientTextWatcher does when it
                    // hides the end bubble.
                    this.recipientField.endBubbleHidden = true;
                } else {
                    this.recipientField.removeRecipient((RecipientItem) androidx.appcompat.widget.b_2.elementFromEnd(this.recipientField.recipients, 1));
                }
                return true;
            }
        }
        // Enter key pressed with some text typed
        if (action != 0 || keyCode != 66 || TextUtils.isEmpty(textView.getText())) {
            return false;
        }
        this.recipientField.commitRecipient();
        return true;
    }
}
