/*
 * Observes the all-day flag and shows the date row and the reminder frame only when the event is
 * not all day. It hides them with GONE so they take no layout space, and it sets the title from a
 * string resource on every change.
 */
package com.obnevio.task.calendar

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.evertask.R

class  AllDayToggleObserver(private val settingActivity: EventSettingActivity) : Observer<Boolean> {
    override fun onChanged(isAllDay: Boolean) {
        settingActivity.findViewById<LinearLayout>(R.id.ll_event_date).visibility = if (!isAllDay) View.VISIBLE else View.GONE
        settingActivity.findViewById<FrameLayout>(R.id.fl_event_reminder).visibility = if (!isAllDay) View.VISIBLE else View.GONE
        settingActivity.findViewById<TextView>(R.id.tv_title).text = if(!isAllDay) settingActivity.getString(R.string.schedule_reset_rule_title) else settingActivity.getString(R.string.schedule_reset_rule_title)
    }
}
