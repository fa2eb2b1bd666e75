/*
 * Sits on the recipient input and passes each callback on to the RecipientField's optional
 * textWatcher after its own handling. After a change it first updates the field's text, then lets
 * consumeInput claim the input. Unclaimed non-empty text hides the end bubble when recipients
 * exist, and the text is scheduled on the helpRequest if one is set.
 */
package com.evernote.messaging.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.evernote.help.HelpRequest;

class RecipientTextWatcher implements TextWatcher {
    final RecipientField recipientField;

    RecipientTextWatcher(RecipientField recipientField) {
        this.recipientField = recipientField;
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.recipientField.updateText(s);
        String text = s.toString();
        if (this.recipientField.consumeInput(s.toString(), false)) {
            // When consumeInput returns true, the delegate watcher and the help request are both
            // skipped for this change.
            return;
        }
        if (!TextUtils.isEmpty(text) && !this.recipientField.recipients.isEmpty() && this.recipientField.bubbleField.hasEndBubble()) {
            this.recipientField.bubbleField.setShowEndBubble(false);
            this.recipientField.endBubbleHidden = true;
        }
        // The delegate is null-checked on every call, so it may be absent.
        if (this.recipientField.textWatcher != null) {
            this.recipientField.textWatcher.afterTextChanged(s);
        }
        HelpRequest<String> helpRequest = this.recipientField.helpRequest;
        if (helpRequest != null) {
            helpRequest.schedule(text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (this.recipientField.textWatcher != null) {
            this.recipientField.textWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.recipientField.textWatcher != null) {
            this.recipientField.textWatcher.onTextChanged(s, start, before, count);
        }
    }
}
