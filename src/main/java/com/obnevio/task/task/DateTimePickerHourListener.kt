/*
 * Time handler that writes each picked time into the tv_task_select_time label and into the
 * activity's Calendar, using 12-hour or 24-hour fields according to the HourPickView's
 * getHourStyle.
 */
package com.obnevio.task.task

import android.widget.TextView
import com.evernote.ui.datetimepicker.materialcalendarview.HourPickView
import com.obnevio.evertask.R
import java.util.Calendar

/**
 * desc : 时间选择器
 */
class DateTimePickerHourListener(
    private val activity: DateTimePickerActivity
) : HourPickView.OnTimePickedListener {

    override fun onTimePicked(period: Int, hour: Int, min: Int) {
        activity.apply {
            // 0 means the picker shows a 12-hour clock with AM/PM
            if (findViewById<HourPickView>(R.id.hour_pick).getHourStyle() == 0) {
                // The label is the AM or PM string, two spaces, then a zero-padded hour and
                // minute; for example, period 1, hour 3 and min 5 give the PM string followed by "
                // 03:05".
                findViewById<TextView>(R.id.tv_task_select_time).text =
                    (if (period == 0) getString(R.string.am_) else getString(R.string.pm_)) + "  " + String.format(
                        "%02d:%02d",
                        hour,
                        min
                    )
                DateTimePickerActivity.getActivityCalendar(activity).set(Calendar.HOUR, hour)
                DateTimePickerActivity.getActivityCalendar(activity).set(Calendar.MINUTE, min)
                // Calendar.HOUR together with AM_PM keeps the 12-hour split, and period 0 is AM
                // here, as it is in the label.
                DateTimePickerActivity.getActivityCalendar(activity).set(Calendar.AM_PM, period)
            } else {
                findViewById<TextView>(R.id.tv_task_select_time).text = String.format("%02d:%02d", hour, min)
                // Any other style stores the hour as HOUR_OF_DAY with no period, so the hour
                // counts from 0 to 23.
                DateTimePickerActivity.getActivityCalendar(activity).set(Calendar.HOUR_OF_DAY, hour)
                DateTimePickerActivity.getActivityCalendar(activity).set(Calendar.MINUTE, min)
            }
        }
    }

}
