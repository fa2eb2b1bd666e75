package com.evernote.task.ui.fragment

import com.evernote.task.paywall.TaskPayWallHelper

/**
 * Opens the new-list dialog (with the AI entry) once the task-list paywall lets the user through.
 */
internal class AddTaskListPaywallCallback(private val fragment: TaskHomeFragment) : TaskPayWallHelper.PayWallCallback {
    override fun onResult(result: Boolean) {
        if (!result) {
            fragment.showNewListDialog(null, null, true, true)
        }
    }
}
