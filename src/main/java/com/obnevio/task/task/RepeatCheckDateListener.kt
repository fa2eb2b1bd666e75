/*
 * Click handler that opens the date-time picker through startPicker, passing the activity's
 * reminder time, false, and the activity's own request code.
 */
package com.obnevio.task.task

import android.view.View

internal class RepeatCheckDateListener(
    private val activity: RepeatCheckActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.apply {
            DateTimePickerActivity.startPicker(this, RepeatCheckActivity.getReminderTime(this), false, RepeatCheckActivity.getRequestCode(this))
        }
    }

}
