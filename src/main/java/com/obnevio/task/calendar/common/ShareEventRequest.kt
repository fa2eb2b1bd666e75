package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import ze.a_2

@Keep
data class ShareEventRequest(
    @a_2("ownerId")
    var organizerId: String = "",
    @a_2("agendaGuid")
    var eventId: String = "",
    @a_2("quit")
    var quit: Boolean = false
) : Parcelable {
  override fun describeContents() = 0

  /**
   * Order is organizerId, eventId, quit, matching ShareEventRequestCreator; quit goes as 1 or 0.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(organizerId)
    dest.writeString(eventId)
    dest.writeInt(if (quit) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ShareEventRequest> = ShareEventRequestCreator()
  }
}
