/*
 * The OK handler of the delete-list confirmation dialog: it logs the action, asks the presenter to
 * delete the list by guid, and on completion tells the fragment, broadcasts a sync refresh and
 * closes the dialog.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.model.TaskList;

import contract.ListCallback;

class DeleteListClickListener implements DialogInterface.OnClickListener {

    final String guid;
    final BaseTaskListFragment fragment;


    DeleteListClickListener(BaseTaskListFragment fragment, String guid) {
        this.fragment = fragment;
        this.guid = guid;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        Tracker.trackEvent(
                "homepage",
                "delete_list",
                "swipe_left",
                null
        );
        // The delete request is an otherwise empty TaskList that carries only the guid, so the
        // presenter must identify the list by guid alone.
        TaskList toDeleteTaskList = TaskList.newTaskList()
                .build();
        toDeleteTaskList.guid = guid;
        // With no presenter the delete is skipped, and none of the completion steps run.
        if (fragment.presenter != null) {
            fragment.presenter.deleteTask(toDeleteTaskList, new ListCallback() {
                @Override
                public void onComplete() {
                    // The fragment hook runs before the broadcast, so the subclass's selection is
                    // already corrected when listeners reload.
                    fragment.onListDeleted(guid);
                    Evernote.getAppContext().sendBroadcast(new Intent("sync_task_complete"));
                    dialog.dismiss();
                }
            });
        }
    }
}
