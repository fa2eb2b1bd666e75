/*
 * Carries the query for fetching an event's attendees: organizer id, event guid, paging and a last
 * sync time. Gson serializes it to JSON under the serialized names, and it is Parcelable for
 * passing between components. The nested Paging is written inline, so its three ints sit between
 * the two strings and the final long.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleAttendeeRequest(
    @SerializedName("ownerId")
    var organizerId: String = "",
    @SerializedName("agendaGuid")
    var eventId: String = "",
    @SerializedName("page")
    val page: Paging = Paging(),
    @SerializedName("lastSyncTime")
    var lastSyncTime: Long = 0

) : Parcelable{

    class ScheduleAttendeeRequestCreator : Parcelable.Creator<ScheduleAttendeeRequest> {
        override fun createFromParcel(parcel: Parcel): ScheduleAttendeeRequest {
            return ScheduleAttendeeRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                Paging.CREATOR.createFromParcel(parcel),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ScheduleAttendeeRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleAttendeeRequest> = ScheduleAttendeeRequestCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(organizerId)
        dest.writeString(eventId)
        // Writing the page inline rather than as a tagged Parcelable is what lets createFromParcel
        // read it back with Paging.CREATOR at this exact position.
        page.writeToParcel(dest, 0)
        dest.writeLong(lastSyncTime)
    }

}
