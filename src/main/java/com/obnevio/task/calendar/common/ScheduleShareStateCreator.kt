/*
 * Reads a ScheduleShareState back from a Parcel in the order writeToParcel wrote it; a change on
 * one side must be mirrored on the other, or every later field is misread.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class ScheduleShareStateCreator : Parcelable.Creator<ScheduleShareState> {
  override fun createFromParcel(source: Parcel): ScheduleShareState {
    // Only shareId may come back null; the other strings are forced non-null with !!, which throws
    // on a null.
    val shareId = source.readString()
    val shareCreatorId = source.readString()!!
    val eventGuid = source.readString()!!
    val isShared = source.readInt() != 0
    val enableShare = source.readInt() != 0
    // valueOf throws IllegalArgumentException if the stored name matches no EventRight constant.
    val eventRight = EventRight.valueOf(source.readString()!!)
    val count = source.readInt()
    val attendees = ArrayList<ScheduleAttendee>(count).apply {
      repeat(count) {
        this.add(ScheduleAttendee.CREATOR.createFromParcel(source))
      }
    }
    val eventStartTime = source.readLong()
    val eventEndTime = source.readLong()
    val allDay = source.readInt() != 0
    return ScheduleShareState(
        shareId,
        shareCreatorId,
        eventGuid,
        isShared,
        enableShare,
        eventRight,
        attendees,
        eventStartTime,
        eventEndTime,
        allDay
    )
  }

  override fun newArray(size: Int): Array<ScheduleShareState?> = arrayOfNulls(size)
}
