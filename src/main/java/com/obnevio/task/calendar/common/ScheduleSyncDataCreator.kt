/*
 * Restores a ScheduleSyncData from a Parcel, matching the presence flag and count that
 * writeToParcel wrote.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class ScheduleSyncDataCreator : Parcelable.Creator<ScheduleSyncData> {
  override fun createFromParcel(parcel: Parcel): ScheduleSyncData {
    // A zero flag yields a null list; otherwise, for example, flag 1 and count 3 read three
    // ScheduleEvent records.
    return ScheduleSyncData(if (0 != parcel.readInt()) {
      val count = parcel.readInt()
      ArrayList<ScheduleEvent>(count).also { list ->
        repeat(count) {
          list.add(ScheduleEvent.CREATOR.createFromParcel(parcel))
        }
      }
    } else null)
  }

  override fun newArray(size: Int): Array<out ScheduleSyncData?> = arrayOfNulls(size)
}
