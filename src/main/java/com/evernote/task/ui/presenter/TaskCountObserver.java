package com.evernote.task.ui.presenter;

import com.evernote.task.ui.fragment.TaskFragment;

import java.util.List;

import app.composer.ComposerUtils;

/**
 * Receives the expired tasks of the current account and shows their number on the task list's
 * title bar reminder.
 */
class TaskCountObserver extends ComposerUtils {
    final TaskListPresenter2 presenter;

    TaskCountObserver(TaskListPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(Object t) {
        int count = t instanceof List ? ((List<?>) t).size() : 0;
        ((TaskFragment) presenter.view).showReminder(count);
    }
}
