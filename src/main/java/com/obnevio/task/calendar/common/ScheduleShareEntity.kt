/*
 * Carries a share id, organizer id and attendee list, mapped from JSON keys that differ from the
 * property names, and flattens them into a Parcel for ScheduleShareEntityCreator.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleShareEntity(
    @SerializedName("shareId")
    val shareId: String,
    @SerializedName("userId")
    var organizerId: String = "",
    @SerializedName("members")
    var attendees: List<ScheduleAttendee> = emptyList()
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(shareId)
    dest.writeString(organizerId)
    // The count goes first so that the creator knows how many attendee records follow.
    dest.writeInt(attendees.size)
    attendees.forEach {
      it.writeToParcel(dest, 0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ScheduleShareEntity> = ScheduleShareEntityCreator()
  }
}
