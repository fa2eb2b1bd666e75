/*
 * Click handler that, for any clicked view, calls DateTimePickerActivity.confirmSelection with the
 * activity it was built with.
 */
package com.obnevio.task.task

import android.view.View

/**
 * desc : 时间选择器
 */
internal class DateTimePickerActionListener(
    private val activity: DateTimePickerActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.apply {
            DateTimePickerActivity.confirmSelection(this)
        }
    }

}
