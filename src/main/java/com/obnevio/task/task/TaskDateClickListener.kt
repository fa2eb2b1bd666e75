/*
 * Opens the date-time picker with the current due time and time-included flag; the result returns
 * under request code 23003.
 */
package com.obnevio.task.task

import android.view.View

/**
 * 点击打开日期选择器
 */
internal class TaskDateClickListener(private val activity: TaskSetUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        DateTimePickerActivity.startPicker(activity, activity.dueTime, activity.taskTimeInclude, 23003)
    }
}
