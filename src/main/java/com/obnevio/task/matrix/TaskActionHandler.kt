/*
 * Handles task callbacks by action code. Code 0 opens the detail screen for task.guid. Codes 1 and
 * 2 both pass the task to onTaskChanged, and code 1 also tracks done or undone from
 * isTaskFinished. Any other code does nothing.
 */
package com.obnevio.task.matrix

import com.evernote.task.model.Task
import com.evernote.task.ui.activity.TaskDetailActivity
import app.util2.Utils

/**
 * 四象限内容的点击、等回调处理
 */
class TaskActionHandler(private val fragment: MatrixFragment) : (Task, Int) -> Unit {

    override fun invoke(task: Task, actionType: Int) {
        when (actionType) {
            0 -> {
                //点击cell，打开任务详情
                val intent = TaskDetailActivity.newIntent(
                    fragment.requireContext(),
                    task.guid
                )
                fragment.requireContext().startActivity(intent)

                Utils.trackEventWithPriority("priority", "task_click", "", -1)
            }
            // Code 2 makes the same view model call as code 1 but sends no tracking call.
            2 -> {
                fragment.viewModel.onTaskChanged(task)
            }
            1 -> {
                fragment.viewModel.onTaskChanged(task)

                Utils.trackEventWithPriority(
                    "priority",
                    if (task.isTaskFinished) "task_done" else "task_undone",
                    "",
                    task.priorityLevel
                )
            }
        }
    }
}
