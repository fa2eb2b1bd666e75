/*
 * Check handler that copies each checked state into skipHolidays on the repeat value held by
 * TaskCustomRepeatActivity.
 */
package com.obnevio.task.task

import android.widget.CompoundButton

internal class TaskCustomRepeatCheckListener(
    private val activity: TaskCustomRepeatActivity
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        TaskCustomRepeatActivity.getRepeatValue(activity).skipHolidays = isChecked
    }

}
