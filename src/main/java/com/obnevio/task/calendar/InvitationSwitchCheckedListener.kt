package com.obnevio.task.calendar

import android.widget.CompoundButton
import com.evernote.client.tracker.Tracker
import com.obnevio.evertask.R
import com.obnevio.task.calendar.widget.NoToggleSwitch

class InvitationSwitchCheckedListener(private val attendeeActivity: EventAttendeeActivity) :
    CompoundButton.OnCheckedChangeListener {
    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Switch text follows the new state, and each change is reported to the tracker as
        // click_open or click_close.
        attendeeActivity.findViewById<NoToggleSwitch>(R.id.switch_enable_share).text =
            attendeeActivity.getString(
                if (isChecked)
                    R.string.schedule_invitation_enabled
                else
                    R.string.schedule_invitation_disabled
            )
        // The null last argument sends the event without a value.
        Tracker.sendEvent(
            "schedule_invite_set",
            "invitation",
            if(isChecked)"click_open" else "click_close",
            null)
    }
}
