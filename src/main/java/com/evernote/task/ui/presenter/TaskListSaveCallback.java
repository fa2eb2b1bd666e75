package com.evernote.task.ui.presenter;

import com.evernote.task.paywall.TaskPayWallHelper;
import com.evernote.task.ui.fragment.TaskFragment;

import app.composer.ComposerUtils;

/**
 * Paywall answer for moving the current task into a cooperation list: when no paywall is shown,
 * the task gets the list's guid and title, is saved, and the list is reloaded.
 */
class TaskListSaveCallback implements TaskPayWallHelper.PayWallCallback {
    final TaskListPresenter2 presenter;
    final String listGuid;
    final String listTitle;

    TaskListSaveCallback(TaskListPresenter2 presenter, String listGuid, String listTitle) {
        this.presenter = presenter;
        this.listGuid = listGuid;
        this.listTitle = listTitle;
    }

    @Override
    public void onResult(boolean showPayWall) {
        // A shown paywall drops the move.
        com.evernote.task.model.Task task = presenter.currentTask;
        if (showPayWall || task == null) {
            return;
        }
        task.taskListId = listGuid;
        task.taskListTitle = listTitle;
        presenter.taskDataManager.updateTask(task, true).subscribe(new ComposerUtils() {
            @Override
            public void onComplete() {
                presenter.refreshTaskList();
            }
        });
    }
}
