/*
 * Resets the reminder, due time and repeat rule fields held on the activity, then redraws the
 * screen.
 */
package com.obnevio.task.task

import android.view.View

/**
 * 清除重复相关信息
 */
internal class ClearRepeatClickListener(private val activity: TaskSetUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.reminderTime = -1
        activity.reminderType = 0
        activity.dueTime = -1
        activity.taskRule.repeatEndStyle = 0
        activity.taskRule.repeatEndValue = "0"
        activity.taskRule.repeatValue = null
        activity.taskRule.repeatCount=0
        activity.taskRule.repeatStyle= 0
        // The fields are written directly, so the views only show the cleared values after this
        // refresh.
        activity.refreshViews()
    }
}
