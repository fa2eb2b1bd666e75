/*
 * Click handler that opens the date-time picker on the repeat end value under request code 24004.
 */
package com.obnevio.task.task

import android.view.View

/**
 * desc : 日期选择
 */
internal class RepeatCheckEndDateListener(
    private val activity: RepeatCheckActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.apply {
            // RepeatCheckRadioListener stores 0 or 1..99 for its non-24005 choices, and any such
            // value is swapped for the current time before the picker opens.
            if (RepeatCheckActivity.getRepeatEndValue(this) <= 99) {
                RepeatCheckActivity.setRepeatEndValue(this, System.currentTimeMillis())
            }
            DateTimePickerActivity.startPicker(this, RepeatCheckActivity.getRepeatEndValue(this), false, 24004)
        }
    }

}
