/*
 * Check handler that copies each checked state into skipWeekends on the repeat value held by
 * TaskCustomRepeatActivity.
 */
package com.obnevio.task.task

import android.widget.CompoundButton

internal class TaskCustomRepeatSwitchListener(
    private val activity: TaskCustomRepeatActivity
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        TaskCustomRepeatActivity.getRepeatValue(activity).skipWeekends = isChecked
    }

}
