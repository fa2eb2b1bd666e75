/*
 * Paywall callback for an edited task. When the result is not allowed, it saves editTask through
 * the view model's manager and, once that save completes, posts editTask to taskLiveData. An
 * allowed result does nothing.
 */
package com.obnevio.task.calendar.month

import com.evernote.task.model.Task
import com.evernote.task.paywall.TaskPayWallHelper
import app.composer.ComposerUtils as a_2

internal class TaskPaywallCallback(private val viewModel: MonthViewModel, private val editTask: Task?) : TaskPayWallHelper.PayWallCallback {
    override fun onResult(allowed: Boolean) {
        if (!allowed) {
            val updateTaskList = MonthViewModel.managerOf(viewModel).saveTask(editTask)
            updateTaskList.subscribe(object : a_2() {
                override fun onComplete() {
                    viewModel.taskLiveData.postValue(editTask)
                }
            })
        }
    }
}
