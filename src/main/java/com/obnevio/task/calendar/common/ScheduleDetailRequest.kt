/*
 * Wraps the one event id, sent to the server as "agendaGuid", that a schedule detail query needs.
 * Its Parcel holds just that string, written and read back in the same single slot.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleDetailRequest(
    @SerializedName("agendaGuid")
    var eventId: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventId)
    }

    companion object {
        @JvmField
        val CREATOR = ScheduleDetailRequestCreator()
    }

    class ScheduleDetailRequestCreator: Parcelable.Creator<ScheduleDetailRequest> {
        override fun createFromParcel(parcel: Parcel): ScheduleDetailRequest
                = ScheduleDetailRequest(parcel.readString())

        override fun newArray(size: Int): Array<ScheduleDetailRequest?> = arrayOfNulls(size)
    }
}
