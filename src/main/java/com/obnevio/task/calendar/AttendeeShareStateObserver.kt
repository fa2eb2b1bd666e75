/*
 * Applies each new share state to the attendee screen. It stops the refresh spinner and pushes the
 * current user id, organizer id and edit permission into the attendee adapter. It then shows or
 * hides the share switch, quit button and invite button by role and permission, replaces the list
 * items, redraws the list and updates the invitee count.
 */
package com.obnevio.task.calendar

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.widget.NoToggleSwitch

class AttendeeShareStateObserver(private val attendeeActivity: EventAttendeeActivity) :
    Observer<ScheduleShareState> {
    override fun onChanged(shareState: ScheduleShareState) {
        // Any delivered state ends a pending refresh.
        attendeeActivity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false

        // The organizer sees the share switch and others see the quit button, so exactly one of
        // the two is visible.
        val isOwner = attendeeActivity.accessViewModel().isOrganizer()

        attendeeActivity.getAttendeeAdapter().currentUid =
            attendeeActivity.accessViewModel().userIdString()

        attendeeActivity.getAttendeeAdapter().organizerId =
            shareState.organizerId

        attendeeActivity.getAttendeeAdapter().isCanEdit =
            attendeeActivity.accessViewModel().canEdit()

        attendeeActivity.findViewById<NoToggleSwitch>(R.id.switch_enable_share).visibility =
            if (isOwner) View.VISIBLE else View.GONE

        attendeeActivity.findViewById<NoToggleSwitch>(R.id.switch_enable_share).isChecked =
            attendeeActivity.accessViewModel().isSharedState()

        attendeeActivity.findViewById<TextView>(R.id.btn_quit).visibility =
            if (isOwner) View.GONE else View.VISIBLE

        // Invite needs both share permission and sharing enabled; 0 is View.VISIBLE.
        val canInvite = attendeeActivity.accessViewModel().canShare() &&
                attendeeActivity.accessViewModel().isEnableShare()
        val inviteVisibility = if (canInvite) {
            0
        } else {
            View.GONE
        }

        attendeeActivity.findViewById<FrameLayout>(R.id.btn_invite).visibility = inviteVisibility

        val data = shareState.attendees
        // update adapter
        attendeeActivity.getMultiTypeAdapter().setItems(data)
        // Redraws every row, with no per-item diffing.
        attendeeActivity.getMultiTypeAdapter().notifyDataSetChanged()

        attendeeActivity.findViewById<TextView>(R.id.tv_invites_size).text =
            "${attendeeActivity.getString(R.string.schedule_attendee_invitees_1)}  ${data.size}"
    }
}
