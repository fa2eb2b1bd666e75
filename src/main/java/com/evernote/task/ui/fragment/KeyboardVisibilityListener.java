/*
 * Global layout listener that, on every layout pass, shows the detail fragment's character count
 * while the soft keyboard seems to be up and hides it otherwise.
 */
package com.evernote.task.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.ui.helper.DisplayUtils;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TaskDetailFragment fragment;
    final View view;

    KeyboardVisibilityListener(TaskDetailFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        // A height difference above 300dp means the soft keyboard is showing
        if (this.view.getRootView().getHeight() - this.view.getHeight() > DisplayUtils.dpToPx(300.0F)) {
            // Example: root 2000px, view 1100px, and 300dp at density 2 is 600px; 900 > 600, so
            // the count shows.
            TaskDetailFragment.showCharCount(this.fragment);
        } else {
            TaskDetailFragment.hideCharCount(this.fragment);
        }
    }
}
