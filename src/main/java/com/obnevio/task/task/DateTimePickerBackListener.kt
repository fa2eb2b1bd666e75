/*
 * Click handler that calls onBackPressed on its DateTimePickerActivity, whichever view was
 * clicked.
 */
package com.obnevio.task.task

import android.view.View

/**
 * desc : 时间选择器
 */
internal class DateTimePickerBackListener(
    private val activity: DateTimePickerActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }

}
