/*
 * Binds attendee rows in a MultiType list. Each item is cast to ScheduleAttendee and shown with
 * its name, its avatar, an organizer badge and a rights button whose icon follows its EventRight.
 * isCanEdit, organizerId and currentUid are mutable; they are read again on each bind and again by
 * the click listener at tap time. Editable rows forward their position and attendee to
 * onAttendeeClick through an AttendeeClickListener.
 */
package com.obnevio.task.calendar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleAttendee
import images.ImageLoader
import me.drakeet.multitype.ItemViewBinder

class AttendeeAdapter(var isCanEdit: Boolean = false, var organizerId: String = "", var currentUid: String = "", val onAttendeeClick: (Int, ScheduleAttendee) -> Unit) :
    ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Any other holder or item type fails here with a ClassCastException.
        val attendeeHolder = holder as AttendeeItemHolder
        val attendee = item as ScheduleAttendee
        // The badge and the rights button are exclusive: the organizer's row shows the badge and
        // hides the button.
        attendeeHolder.organizerView.visibility = if (organizerId == attendee.attendeeId) View.VISIBLE else View.GONE
        // 组织者不能设置权限
        attendeeHolder.setRightButton.visibility = if (organizerId != attendee.attendeeId) View.VISIBLE else View.GONE
        attendeeHolder.nameView.text = attendee.attendeeName.toString()
        ImageLoader.load(attendeeHolder.avatar, attendee.attendeeAvatar, R.drawable.ic_event_attendee_unset)

        // A right with no icon maps to 0, which clears the start drawable.
        val idRes = when (attendee.eventRight) {
            EventRight.EDIT_AND_SHARE -> R.drawable.ic_event_right_edit_share
            EventRight.READONLY -> R.drawable.ic_event_right_view
            EventRight.SHAREABLE -> R.drawable.ic_event_right_share
            else -> 0
        }
        // The trailing arrow shows only when the right has an icon, the viewer can edit and the
        // row is not the viewer's own. For example, isCanEdit true, currentUid "a", attendee "b"
        // and READONLY give the view icon plus the arrow.
        attendeeHolder.setRightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(idRes, 0, if (idRes != 0 && isCanEdit && currentUid != attendee.attendeeId) R.drawable.ic_event_arrow else 0, 0)
        // 创建 click listener
        val listener = AttendeeClickListener(adapter = this, holder = attendeeHolder, attendee = attendee)
        // The listener is cleared explicitly because holders are recycled; otherwise a row bound
        // while editable would keep its old listener.
        if (isCanEdit) attendeeHolder.itemView.setOnClickListener(listener) else attendeeHolder.itemView.setOnClickListener(null)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val view = inflater.inflate(R.layout.list_item_event_attendee_layout, parent, false)
        return AttendeeItemHolder(view)
    }
}
