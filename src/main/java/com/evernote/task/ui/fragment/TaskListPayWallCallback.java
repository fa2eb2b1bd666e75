/*
 * Moves the detail fragment's task to another list once the pay wall allows it. When not limited,
 * the task's list id and title are replaced and the list display refreshed; when limited, nothing
 * changes.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.paywall.TaskPayWallHelper;

class TaskListPayWallCallback implements TaskPayWallHelper.PayWallCallback {
    final TaskDetailFragment fragment;
    final String listGuid;
    final String listTitle;

    TaskListPayWallCallback(TaskDetailFragment taskDetailFragment, String str, String str2) {
        this.fragment = taskDetailFragment;
        this.listGuid = str;
        this.listTitle = str2;
    }

    @Override // com.evernote.task.paywall.TaskPayWallHelper.PayWallCallback
    public void onResult(boolean isLimited) {
        if (!isLimited) {
            this.fragment.task.taskListId = this.listGuid;
            this.fragment.task.taskListTitle = this.listTitle;
            this.fragment.refreshTaskList();
        }
    }
}
