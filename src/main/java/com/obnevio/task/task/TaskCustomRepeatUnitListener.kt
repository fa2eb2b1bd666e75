/*
 * Picker handler for the repeat unit. It stores the picked text, sets dateUnit to the picked
 * index, and shows the frequency list that matches index 0, 1 or 2. It then refreshes the period
 * text.
 */
package com.obnevio.task.task

import android.view.View
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

internal class TaskCustomRepeatUnitListener(
    private val activity: TaskCustomRepeatActivity
) : PickerView.OnPickerSelectListener {

    override fun onSelect(view: View?, selected: String, index: Int) {
        activity.apply {
            TaskCustomRepeatActivity.setPeriodUnit(this, selected)
            // days is cleared only when the unit actually changes, so picking the same unit again
            // keeps the chosen days.
            if (TaskCustomRepeatActivity.getRepeatValue(this).dateUnit != index) {
                TaskCustomRepeatActivity.getRepeatValue(this).dateUnit = index
                TaskCustomRepeatActivity.getRepeatValue(this).days.clear()
            }
            // Any index outside 0 to 2 leaves the frequency list as it is.
            when (index) {
                0 -> TaskCustomRepeatActivity.hideFrequencyList(this)
                1 -> TaskCustomRepeatActivity.showWeekFrequency(this)
                2 -> TaskCustomRepeatActivity.showMonthFrequency(this)
            }
            TaskCustomRepeatActivity.updatePeriodText(this)
        }
    }

}
