/*
 * Holds an owner id, event id and quit flag under the JSON keys ownerId, agendaGuid and quit, and
 * writes them to a Parcel in the order ShareEventRequestCreator reads them.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShareEventRequest(
    @SerializedName("ownerId")
    var organizerId: String = "",
    @SerializedName("agendaGuid")
    var eventId: String = "",
    @SerializedName("quit")
    var quit: Boolean = false
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(organizerId)
    dest.writeString(eventId)
    // quit is stored as an int, 1 for true and 0 for false.
    dest.writeInt(if (quit) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ShareEventRequest> = ShareEventRequestCreator()
  }
}
