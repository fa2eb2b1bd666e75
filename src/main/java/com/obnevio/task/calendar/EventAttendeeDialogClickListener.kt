/*
 * Dialog button handler that dismisses the dialog first, then calls the activity's static
 * shareEventStatic with false for this activity.
 */
package com.obnevio.task.calendar

import android.content.DialogInterface

class EventAttendeeDialogClickListener(private val attendeeActivity: EventAttendeeActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
        EventAttendeeActivity.shareEventStatic(attendeeActivity, false)
    }
}
