/*
 * Picker handler that stores the picked text through setPeriodCount, sets the repeat interval, and
 * then refreshes the period text and the adapter.
 */
package com.obnevio.task.task

import android.view.View
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

internal class TaskCustomRepeatCountListener(
    private val activity: TaskCustomRepeatActivity
) : PickerView.OnPickerSelectListener {

    override fun onSelect(view: View?, pick: String, index: Int) {
        activity.apply {
            TaskCustomRepeatActivity.setPeriodCount(this, pick)
            // The index counts from zero, so the first entry gives interval 1 and the fifth gives
            // 5.
            TaskCustomRepeatActivity.getRepeatValue(this).interval = index + 1
            TaskCustomRepeatActivity.updatePeriodText(this)
            TaskCustomRepeatActivity.adapterOf(this).notifyDataSetChanged()
        }
    }

}
