/*
 * Request body for changing one attendee's right on an event. SerializedName maps each property to
 * its JSON name for Gson. A hand-written Parcelable lets it travel in Bundles. writeToParcel and
 * createFromParcel must keep the same order: three strings, then the right's enum name.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChangeAttendeeRightRequest(
    @SerializedName("ownerId")
    var organizerId: String,
    @SerializedName("agendaGuid")
    var eventId: String,
    @SerializedName("userId")
    var attendeeId: String,
    @SerializedName("mod")
    var eventRight: EventRight
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(organizerId)
        parcel.writeString(eventId)
        parcel.writeString(attendeeId)
        // The right is written by enum name, so reordering the EventRight constants leaves
        // parceled data readable, but renaming one breaks it.
        parcel.writeString(eventRight.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChangeAttendeeRightRequest> {
        override fun createFromParcel(parcel: Parcel): ChangeAttendeeRightRequest {
            // A null string in the parcel throws NullPointerException at the !!, and an unknown
            // name makes valueOf throw IllegalArgumentException.
            return ChangeAttendeeRightRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                EventRight.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ChangeAttendeeRightRequest?> {
            return arrayOfNulls(size)
        }
    }
}
