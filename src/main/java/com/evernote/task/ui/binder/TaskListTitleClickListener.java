/*
 * Forwards add-button clicks to the binder's AddTaskListener, with haptic feedback, but only when
 * a listener is set.
 */
package com.evernote.task.ui.binder;

import android.view.View;

class TaskListTitleClickListener implements View.OnClickListener {
    final TaskListTitleBinder binder;
    TaskListTitleClickListener(TaskListTitleBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        if (binder.listener != null) {
            v.performHapticFeedback(6, 2);
            binder.listener.onAddClicked();
        }
    }
}
