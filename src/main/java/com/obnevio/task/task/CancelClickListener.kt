/*
 * Closes the task setup activity on click, without committing any changes.
 */
package com.obnevio.task.task

import android.view.View

/**
 * 取消监听器
 */
internal class CancelClickListener(private val activity: TaskSetUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
