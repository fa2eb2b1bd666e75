/*
 * Opens the reminder picker on the activity when the bound view is clicked.
 */
package com.obnevio.task.task

import android.view.View

/**
 * 打开提醒选择器
 */
internal class TaskSetUpCommitListener(private val activity: TaskSetUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.openReminderPicker()
    }
}
