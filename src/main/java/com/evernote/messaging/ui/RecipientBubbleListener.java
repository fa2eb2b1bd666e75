/*
 * Handles actions on recipient bubbles of a RecipientField by changing that field directly. The
 * bind call branches on its input. A null item hides the end bubble and clears the selection. A
 * view whose id is the close button removes that item. Any other view has its selected look
 * toggled by flipping the close button, avatar, background and text colour together.
 */
package com.evernote.messaging.ui;

import android.view.View;
import android.widget.TextView;

import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.evertask.R;

import java.util.Objects;

class RecipientBubbleListener implements BubbleField.BubbleActionListener {
    final RecipientField recipientField;

    RecipientBubbleListener(RecipientField recipientField) {
        this.recipientField = recipientField;
    }

    @Override
    public void bind(Object data, View bubbleView) {
        // The cast runs before the null check, so data must be a RecipientItem or null; any other
        // type throws ClassCastException.
        RecipientItem item = (RecipientItem) data;
        if (item == null) {
            this.recipientField.bubbleField.setShowEndBubble(false);
            this.recipientField.clearSelection();
        } else if (bubbleView.getId() == R.id.close_btn) {
            this.recipientField.removeRecipient(item);
        } else {
            Objects.requireNonNull(this.recipientField);
            View avatar1 = bubbleView.findViewById(R.id.avatar);
            TextView textView = (TextView) bubbleView.findViewById(R.id.text);
            View close = bubbleView.findViewById(R.id.close_btn);
            // A bubble view without a close button is left unchanged.
            if (close != null) {
                // Toggle the bubble between its normal and selected look
                if (close.getVisibility() == View.VISIBLE) {
                    close.setVisibility(View.GONE);
                    avatar1.setVisibility(View.VISIBLE);
                    bubbleView.setBackgroundResource(R.drawable.bubble_item_contact_bg);
                    textView.setTextColor(this.recipientField.getResources().getColor(R.color.gray_5a));
                    // Returning here keeps the selected-state steps below from undoing the reset
                    // just applied.
                    return;
                }
                close.setVisibility(View.VISIBLE);
                avatar1.setVisibility(View.GONE);
                textView.setTextColor(this.recipientField.getResources().getColor(R.color.white));
                bubbleView.setBackgroundResource(R.drawable.bubble_item_contact_selected_bg);
            }
        }
    }
}
