/*
 * Toggles a task's done state from the detail page. Unfinished tasks, and finished ones whose
 * lastTaskState is nonzero, change at once with a tracked event. A finished task with
 * lastTaskState 0 first passes the new-task pay wall for its list and changes only if not limited.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.task.paywall.TaskPayWallHelper;

class TaskDoneClickListener implements View.OnClickListener {
    final TaskDetailFragment fragment;

    TaskDoneClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // This runs on every click, before either branch.
        this.fragment.tracker.onTaskFinished();
        if (!this.fragment.task.isTaskFinished() || this.fragment.lastTaskState != 0) {
            Tracker.trackEvent("taskpage", this.fragment.task.isTaskFinished() ? "task_undone" : "task_done", "", null);
            // The argument is 1 for a finished task and 0 otherwise, matching the event name
            // chosen on the line above.
            TaskDetailFragment.updateTaskState(this.fragment, this.fragment.task.isTaskFinished() ? 1 : 0);
            return;
        }
        TaskPayWallHelper.getInstance().checkNewTaskPayWall(this.fragment.getContext(), this.fragment.task.taskListId, new TaskPayWallHelper.PayWallCallback() {

            @Override // com.evernote.task.paywall.TaskPayWallHelper.PayWallCallback
            public void onResult(boolean isLimited) {
                if (!isLimited) {
                    TaskDetailFragment.updateTaskState(TaskDoneClickListener.this.fragment, 1);
                    Tracker.trackEvent("taskpage", "task_undone", "", null);
                }
            }
        });
    }
}
