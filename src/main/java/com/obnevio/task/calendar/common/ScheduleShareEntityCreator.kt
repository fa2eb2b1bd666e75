/*
 * Rebuilds a ScheduleShareEntity from a Parcel by reading its fields in the exact order
 * writeToParcel wrote them.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class ScheduleShareEntityCreator : Parcelable.Creator<ScheduleShareEntity> {
  override fun createFromParcel(source: Parcel): ScheduleShareEntity {
    // The !! throws if a null string was read.
    val shareId = source.readString()!!
    val hostId = source.readString()!!
    val count = source.readInt()
    // The list is presized to the count; for example, a count of 2 reads two ScheduleAttendee
    // records in sequence.
    with(ArrayList<ScheduleAttendee>(count)) {
      repeat(count) {
        add(ScheduleAttendee.CREATOR.createFromParcel(source))
      }
      return ScheduleShareEntity(shareId, hostId, attendees = this)
    }
  }

  override fun newArray(size: Int): Array<ScheduleShareEntity?> = arrayOfNulls(size)
}
