/*
 * When the title field gains focus and has text, refreshes the detail fragment's character count
 * with the title's current text. Losing focus does nothing.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

import androidx.appcompat.view.menu.a_2;

class TitleFocusListener implements View.OnFocusChangeListener {
    final TaskDetailFragment fragment;

    TitleFocusListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && this.fragment.titleEdit != null && this.fragment.titleEdit.getText() != null) {
            this.fragment.updateCharCount(a_2.textOf(this.fragment.titleEdit));
        }
    }
}
