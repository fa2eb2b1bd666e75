/*
 * Handles a tap on an attendee row. It ignores taps on the organizer, on the current user and on
 * any row while editing is off. Other taps pass the row's current position and the attendee to the
 * adapter callback.
 */
package com.obnevio.task.calendar.adapter

import android.view.View
import com.obnevio.task.calendar.common.ScheduleAttendee

internal class AttendeeClickListener(private val adapter: AttendeeAdapter, private val attendee: ScheduleAttendee, private val holder: AttendeeItemHolder) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // 无编辑权限时不响应，且不能修改组织者和自己的权限
        if (adapter.organizerId == attendee.attendeeId ||
            adapter.isCanEdit.not() ||
            adapter.currentUid == attendee.attendeeId
        ) {
            return
        }
        // The position is read at click time, so it can be RecyclerView.NO_POSITION while the row
        // is being removed.
        adapter.onAttendeeClick(holder.absoluteAdapterPosition, attendee)
    }
}
