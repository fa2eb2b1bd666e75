/*
 * Applies a loaded task list to TaskInputFragment. A real list sets the fragment's list GUID and
 * title. A null list, or one with an empty guid, resets the fragment to the inbox with a default
 * due time. Views refresh on completion only while the fragment is added.
 */
package com.evernote.task.ui.fragment;

import com.evernote.Evernote;
import com.evernote.task.model.TaskList;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;

import com.obnevio.task.util.TaskDateUtils;
import app.composer.ComposerUtils;

class TaskListLoadCallback extends ComposerUtils {
    final String listGuid;
    final TaskInputFragment fragment;

    TaskListLoadCallback(TaskInputFragment taskInputFragment, String str) {
        this.fragment = taskInputFragment;
        this.listGuid = str;
    }

    @Override // app.composer.ComposerUtils
    public void onNext(Object obj) {
        TaskList list = (TaskList) obj;
        if (list == null || NullSafeStrings.isEmptyText(list.guid)) {
            // Unknown list: fall back to the inbox
            this.fragment.taskListGuid = "default";
            // The fragment's context is preferred; when that is null, the application context
            // supplies the same string.
            if (this.fragment.getContext() != null) {
                this.fragment.taskListTitle = this.fragment.getContext().getString(R.string.task_inbox);
            } else {
                this.fragment.taskListTitle = Evernote.getAppContext().getString(R.string.task_inbox);
            }
            // Due time is reset only on this fallback path, so a found list keeps the fragment's
            // due time.
            this.fragment.dueTime = TaskDateUtils.defaultDueTime();
            return;
        }
        // The GUID stored is the one that was requested, not list.guid.
        this.fragment.taskListGuid = this.listGuid;
        this.fragment.taskListTitle = list.title;
    }

    @Override // app.composer.ComposerUtils
    public void onComplete() {
        if (this.fragment.isAdded()) {
            this.fragment.refreshViews();
        }
    }
}
