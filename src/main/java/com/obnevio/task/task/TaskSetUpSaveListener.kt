/*
 * Opens the repeat picker on the activity when the bound view is clicked.
 */
package com.obnevio.task.task

import android.view.View

/**
 * 打开重复选择器
 */
internal class TaskSetUpSaveListener(private val activity: TaskSetUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.openRepeatPicker()
    }
}
