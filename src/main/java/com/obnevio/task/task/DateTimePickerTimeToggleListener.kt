/*
 * Check handler that shows the fl_task_select_time row and the HourPickView when checked, and
 * hides both with GONE when unchecked. It then passes the checked state to setTimeIncluded.
 */
package com.obnevio.task.task

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.evernote.ui.datetimepicker.materialcalendarview.HourPickView
import com.obnevio.evertask.R

/**
 * desc : 时间选择器
 */
internal class DateTimePickerTimeToggleListener(
    private val activity: DateTimePickerActivity
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.apply {
            findViewById<LinearLayout>(R.id.fl_task_select_time).visibility = if (isChecked) View.VISIBLE else View.GONE
            // Gives the same result as the previous statement, with the condition written
            // inverted.
            findViewById<HourPickView>(R.id.hour_pick).visibility = if (!isChecked) View.GONE else View.VISIBLE
            DateTimePickerActivity.setTimeIncluded(this, isChecked)
        }
    }

}
