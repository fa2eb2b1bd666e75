/*
 * Reports a tap on a whole task row to the holder's item listener with code 0, unlike the
 * state-icon tap's code 1.
 */
package com.obnevio.task.matrix.view

import android.view.View
import com.evernote.task.model.Task

internal class TaskItemClickListener(
    private val holder: TaskMatrixItemBinder.TaskMatrixItemHolder,
    private val task: Task
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.onItemListener.invoke(task, 0)
    }
}
