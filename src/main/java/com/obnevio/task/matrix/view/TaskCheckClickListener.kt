/*
 * Toggles a task between finished and unfinished when its state icon is tapped, stamps it as
 * changed, restyles the row and reports it to the item listener with code 1.
 */
package com.obnevio.task.matrix.view

import android.view.View
import com.evernote.task.model.Task

internal class TaskCheckClickListener(
    private val holder: TaskMatrixItemBinder.TaskMatrixItemHolder,
    private val task: Task
) : View.OnClickListener {

    override fun onClick(v: View) {
        val isFinished = task.isTaskFinished
        val now = System.currentTimeMillis()
        // A finished task gets state 1 and finishedTime -1, and an unfinished one gets state 0 and
        // the current time.
        if (isFinished) {
            task.taskState = 1
            task.finishedTime = -1L
        } else {
            task.taskState = 0
            task.finishedTime = now
        }
        // Keeps the update time moving forward: a stored value of now+5000 becomes now+6000
        // instead of dropping back to now.
        task.clientUpdatedTime = if (task.clientUpdatedTime < now) {
            now
        } else {
            task.clientUpdatedTime + 1000L
        }
        task.dirty = 1
        holder.applyTaskStyle(holder.ivTaskState, holder.tvTaskTitle, task)
        holder.onItemListener.invoke(task, 1)
    }
}
