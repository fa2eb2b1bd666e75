/*
 * After each title edit it applies the fragment's length limit and then, if any text remains,
 * passes the text and its length to checkPriorityInput.
 */
package com.evernote.task.ui.fragment;

import android.text.Editable;

import com.evernote.ui.widget.SimpleTextWatcher;

class TitleTextWatcher extends SimpleTextWatcher {
    final TaskDetailFragment fragment;

    TitleTextWatcher(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.evernote.ui.widget.SimpleTextWatcher
    public void afterTextChanged(Editable source) {
        if (source != null) {
            TaskDetailFragment.limitTextLength(this.fragment, source, this.fragment.titleEdit);
            // Length is read after limitTextLength, so it reflects any change that call made to
            // the Editable.
            int len = source.length();
            if (len > 0) {
                TaskDetailFragment.checkPriorityInput(this.fragment, source.toString(), len);
            }
        }
    }
}
