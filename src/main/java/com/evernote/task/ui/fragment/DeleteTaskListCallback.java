/*
 * Runs once a task list delete has been saved: it records the success event, broadcasts
 * "sync_task_complete" so attached BaseRefreshFragment screens can refresh, dismisses the confirm
 * dialog and closes the activity of the TaskFragment reached through the listener that created it.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;

import contract.CompletionCallback;

public final class DeleteTaskListCallback implements CompletionCallback {
    /**
     * The listener is held only to reach its fragment on completion.
     */
    public DeleteTaskListCallback(DeleteTaskListDialogListener deleteTaskListDialogListener, DialogInterface dialogInterface) {
        this.parent = deleteTaskListDialogListener;
        this.dialog = dialogInterface;
    }

    public final DeleteTaskListDialogListener parent;
    public final DialogInterface dialog;

    @Override
    public final void onComplete() {
        DeleteTaskListDialogListener deleteTaskListDialogListener = this.parent;
        DialogInterface dialogInterface = this.dialog;

        Tracker.trackEvent("listpage", "more", "delete_list_success", null);
        Evernote.getAppContext().sendBroadcast(new Intent("sync_task_complete"));
        dialogInterface.dismiss();
        deleteTaskListDialogListener.fragment.finishActivity();
    }
}
