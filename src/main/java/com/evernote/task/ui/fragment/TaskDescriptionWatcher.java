/*
 * After each edit to the description field it applies TaskDetailFragment.limitTextLength to the
 * changed text; a null Editable is skipped.
 */
package com.evernote.task.ui.fragment;

import android.text.Editable;

import com.evernote.ui.widget.SimpleTextWatcher;

class TaskDescriptionWatcher extends SimpleTextWatcher {
    final TaskDetailFragment fragment;

    TaskDescriptionWatcher(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.evernote.ui.widget.SimpleTextWatcher
    public void afterTextChanged(Editable source) {
        if (source != null) {
            // The edit view is passed along with the text so the limit works on that field.
            TaskDetailFragment.limitTextLength(this.fragment, source, this.fragment.descriptionEdit);
        }
    }
}
