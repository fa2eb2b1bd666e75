/*
 * Handles a saved rename from the task list dialog: it records the event, broadcasts
 * "sync_task_complete" for attached BaseRefreshFragment screens and has the fragment's presenter
 * reload the list; AI requests do nothing.
 */
package com.evernote.task.ui.fragment;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.ui.presenter.TaskListPresenter2;
import com.evernote.task.ui.widget.NewTaskListDialogBuilder;

class RenameTaskListListener implements NewTaskListDialogBuilder.TaskListDialogListener {
    final TaskFragment fragment;

    RenameTaskListListener(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskListSaved(String title, String guid, boolean callBackCate) {
        Tracker.trackEvent("listpage", "more", "rename_success", null);
        Evernote.getAppContext().sendBroadcast(new Intent("sync_task_complete"));
        // The title, guid and flag from the dialog are not used here; the reload takes no
        // arguments.
        if (fragment.presenter != null) {
            ((TaskListPresenter2) fragment.presenter).refreshTaskList();
        }
    }

    @Override
    public void onAiRequested(String guid) {
    }
}
