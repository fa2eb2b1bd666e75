/*
 * Confirm handler for deleting the current task list: it builds an empty TaskList carrying only
 * the current list's guid and asks the fragment's TaskListPresenter2 to save it and refresh, with
 * DeleteTaskListCallback dismissing the dialog and closing the screen when that completes.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;

import com.evernote.client.tracker.Tracker;
import com.evernote.task.model.TaskList;
import com.evernote.task.ui.presenter.TaskListPresenter2;

import contract.TaskPresenter;

class DeleteTaskListDialogListener implements DialogInterface.OnClickListener {
    final TaskFragment fragment;

    DeleteTaskListDialogListener(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Tracker.trackEvent("listpage", "more", "delete_list", null);
        TaskList taskList = TaskList.newTaskList().build();
        taskList.guid = ((TaskListPresenter2) fragment.presenter).getCurrentListGuid();
        if (fragment.presenter != null) {
            TaskPresenter taskPresenter = fragment.presenter;
            // The callback keeps this listener and the dialog so it can reach the fragment and
            // dismiss the dialog later.
            DeleteTaskListCallback callback = new DeleteTaskListCallback(this, dialog);
            ((TaskListPresenter2) taskPresenter).saveTaskAndRefresh(taskList, callback);
        }
    }
}
