/*
 * Tracks the sharing state of one event, including organizer, share flags, allowed right,
 * attendees and time span, and writes it all to a Parcel that ScheduleShareStateCreator reads back
 * field by field.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ScheduleShareState(
    var shareId: String? = null,
    var organizerId: String = "",
    var eventId: String = "",
    var isShared: Boolean = false,
    var enableShare: Boolean = true,
    var eventRight: EventRight = EventRight.EDIT_AND_SHARE,
    var attendees: List<ScheduleAttendee> = emptyList(),
    var eventStartTime: Long = 0,
    var eventEndTime: Long = 0,
    var allDay: Boolean = true
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(shareId)
    dest.writeString(organizerId)
    dest.writeString(eventId)
    // Booleans are stored as ints, 1 for true and 0 for false; the creator treats any nonzero
    // value as true.
    dest.writeInt(if (isShared) 1 else 0)
    dest.writeInt(if (enableShare) 1 else 0)
    // The enum is stored by its name, which the creator turns back into a constant with valueOf.
    dest.writeString(eventRight.name)
    dest.writeInt(attendees.size)
    attendees.forEach {
      it.writeToParcel(dest, 0)
    }
    dest.writeLong(eventStartTime)
    dest.writeLong(eventEndTime)
    dest.writeInt(if (allDay) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ScheduleShareState> = ScheduleShareStateCreator()
  }
}
