/*
 * Click handler that calls DateTimePickerActivity.clearSelection on its activity, whichever view
 * was clicked.
 */
package com.obnevio.task.task

import android.view.View

/**
 * desc : 时间选择器
 */
internal class DateTimePickerOkListener(
    private val activity: DateTimePickerActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.apply {
            DateTimePickerActivity.clearSelection(this)
        }
    }
    
}
