/*
 * Mirrors a button's checked state onto the all-day label: swaps the label's start icon between
 * checked and unchecked drawables and copies the checked flag.
 */
package com.obnevio.task.calendar

import android.widget.CheckedTextView
import android.widget.CompoundButton
import com.obnevio.evertask.R

class AllDayCheckedChangeListener(private val settingActivity: EventSettingActivity) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val resId = if (isChecked) {
            R.drawable.ic_event_all_day_checked
        } else {
            R.drawable.ic_event_all_day_uncheck
        }
        // The start slot follows layout direction; the zeros leave the other three slots empty.
        settingActivity.findViewById<CheckedTextView>(R.id.tv_event_all_day_label).setCompoundDrawablesRelativeWithIntrinsicBounds(
            resId, 0, 0, 0
        )
        settingActivity.findViewById<CheckedTextView>(R.id.tv_event_all_day_label).isChecked = isChecked
    }
}
