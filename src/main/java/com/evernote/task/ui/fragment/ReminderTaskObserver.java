/*
 * Feeds the reminder screen: each emitted value replaces the fragment's task, and completion binds
 * the last one into the views.
 */
package com.evernote.task.ui.fragment;

import app.composer.ComposerUtils;

import com.evernote.task.model.Task;

class ReminderTaskObserver extends ComposerUtils {
    ReminderTaskObserver(TaskReminderFragment taskReminderFragment) {
        this.fragment = taskReminderFragment;
    }
    final TaskReminderFragment fragment;
    @Override
    public void onComplete() {
        TaskReminderFragment.bindTaskInfo(this.fragment);
    }

    @Override
    public void onNext(Object obj) {
        // Every emitted item must be a Task or the cast throws.
        this.fragment.task = (Task) obj;
    }
}
