/*
 * Forwards taps on a task row to the list presenter. A tap on the state control reports the click,
 * and a tap on the delete control toggles the task's done state after logging. When
 * getMatrixPriority is zero or more, the log is a quadrant_page event carrying that priority;
 * otherwise the fragment's dimension util is told instead.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.Task;
import com.evernote.task.ui.binder.holder.TaskHolder;
import com.evernote.task.ui.presenter.TaskListPresenter2;

import app.util2.Utils;

class TaskItemClickListener implements TaskHolder.TaskItemListener {
    final TaskFragment fragment;

    TaskItemClickListener(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.evernote.task.ui.binder.holder.TaskHolder.TaskItemListener
    public void onStateClick(int position, Task task) {
        ((TaskListPresenter2) this.fragment.presenter).onTaskClicked(position, task);
    }

    @Override // com.evernote.task.ui.binder.holder.TaskHolder.TaskItemListener
    public void onDeleteClick(int position, Task task) {
        if (this.fragment.getMatrixPriority() >= 0) {
            String str = "quadrant_page";
            // The event is task_undone for a finished task and task_done otherwise, chosen before
            // the toggle runs.
            Utils.trackEventWithPriority(str, task.isTaskFinished() ? "task_undone" : "task_done", "", this.fragment.getMatrixPriority());
        } else {
            this.fragment.getDimensionUtil().onTaskFinished();
        }
        ((TaskListPresenter2) this.fragment.presenter).toggleTaskDone(position, task);
    }
}
