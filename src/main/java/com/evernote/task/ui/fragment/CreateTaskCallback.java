/*
 * Handles the end of a task insert started from TaskInputFragment. On success it starts the
 * reminder service, then takes one of two paths. When submitPending is false it logs a create
 * event and finishes the fragment; when it is true it resets the input for another task and
 * broadcasts sync_task_complete. submitPending is set back to FALSE on both error and completion.
 */
package com.evernote.task.ui.fragment;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ReminderUtil;

import java.util.HashMap;

import app.composer.ComposerUtils;
import app.util2.Utils;

class CreateTaskCallback extends ComposerUtils {
    final TaskInputFragment fragment;
    final long createdTime;

    CreateTaskCallback(TaskInputFragment taskInputFragment, long j) {
        this.fragment = taskInputFragment;
        this.createdTime = j;
    }

    @Override // app.composer.ComposerUtils
    public void onError(Throwable e) {
        this.fragment.submitPending = Boolean.FALSE;
    }

    @Override // app.composer.ComposerUtils
    public void onComplete() {
        this.fragment.getContext();
        ReminderUtil.startReminderService();
        if (!this.fragment.submitPending.booleanValue()) {
            String fromType = this.fragment.getWhereFrom();
            HashMap<String, String> detailParams = new HashMap<>();
            detailParams.put("priority", Utils.priorityName(this.fragment.priority));
            Tracker.trackEventWithMap("create_task", "create_task_success", fromType, null, detailParams);
            TaskInputFragment.finishWithCreatedTime(this.fragment, this.createdTime);
        } else {
            try {
                this.fragment.inputEditText.setText("");
                // A fresh GUID is needed because CreateTaskFunction reads newGuid as the id of the
                // next task, so without it the next insert would reuse the id just created.
                this.fragment.newGuid = Evernote.generateGuid();
                this.fragment.initFromArguments();
                this.fragment.reminderTime = -1L;
                this.fragment.reminderType = 0;
                this.fragment.updateDueTimeView();
                Intent intent = new Intent("sync_task_complete");
                intent.putExtra("sync_task_success", true);
                this.fragment.getContext().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.fragment.submitPending = Boolean.FALSE;
    }
}
