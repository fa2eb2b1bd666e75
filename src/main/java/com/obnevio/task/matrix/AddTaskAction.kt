/*
 * Starts task creation from the matrix screen. It builds a TaskInputActivity intent from
 * ExceptionUtils.currentTimeMillis() and the view model's current task list guid and title, then
 * starts it through the fragment's addLauncher.
 */
package com.obnevio.task.matrix

import com.evernote.task.ui.activity.TaskInputActivity
import com.obnevio.task.util.TaskDateUtils as ExceptionUtils
import app.util2.Utils

/**
 * 添加任务
 */
class AddTaskAction(private val fragment: MatrixFragment) : () -> Unit {
    override fun invoke() {
        Utils.trackEventWithPriority("priority", "add_click", "", 0)
        val intent = TaskInputActivity.newIntent(
            fragment.context,
            ExceptionUtils.currentTimeMillis(),
            fragment.viewModel.taskListGuid,
            fragment.viewModel.taskListTitle,
            "priority",
            0
        )

        // Launching through addLauncher sends the activity's result to the callback that launcher
        // was registered with, not to this class.
        fragment.addLauncher.launch(intent)

        Utils.trackEventWithPriority("priority", "task_create_show", "", -1)
    }
}
