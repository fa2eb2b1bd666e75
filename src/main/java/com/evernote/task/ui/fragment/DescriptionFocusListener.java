/*
 * Reacts when the description field gains focus by logging a comment_sets event and refreshing the
 * character count from the field's current text. Losing focus does nothing.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class DescriptionFocusListener implements View.OnFocusChangeListener {
    final TaskDetailFragment fragment;

    DescriptionFocusListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Tracker.trackEvent("taskpage", "comment_sets", "comment_sets", null);
            // Both the field and its text are null-checked, so the count refreshes only when there
            // is text to measure.
            if (this.fragment.descriptionEdit != null && this.fragment.descriptionEdit.getText() != null) {
                this.fragment.updateCharCount(this.fragment.descriptionEdit.getText().toString());
            }
        }
    }
}
