/*
 * Wraps an optional list of ScheduleEvent items, read from the JSON key agendas, and writes it to
 * a Parcel for ScheduleSyncDataCreator.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleSyncData(
    @SerializedName("agendas")
    val events: List<ScheduleEvent>? = null
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A leading 1 or 0 marks whether a list follows, so a null list stays distinct from an empty
    // one.
    if (null != events) {
      parcel.writeInt(1)
      parcel.writeInt(events.size)
      events.forEach {
        it.writeToParcel(parcel, 0)
      }
    } else {
      parcel.writeInt(0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ScheduleSyncData> = ScheduleSyncDataCreator()
  }
}
