/*
 * Wraps the list of schedule events to be saved, named agendas in JSON. It parcels the list with
 * the same layout as the push request: a list presence flag, a size, then for each element a flag
 * and, when present, the event itself.
 */
package com.obnevio.task.calendar.common

import androidx.annotation.Keep
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleSaveRequest(
        @SerializedName(value = "agendas")
    var events: MutableList<ScheduleEvent?>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only 0, while an empty list writes 1, 0 and reads back as an empty
        // list, so the two cases stay distinct.
        if (events != null) {
            parcel.writeInt(1)
            val cursize = events?.size ?: 0
            parcel.writeInt(cursize)
            for (agenda: ScheduleEvent? in events!!) {
                if (agenda != null) {
                    parcel.writeInt(1)
                    agenda.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class ScheduleSaveRequestCreator : Parcelable.Creator<ScheduleSaveRequest> {
        override fun createFromParcel(parcel: Parcel): ScheduleSaveRequest {
            val agendas: MutableList<ScheduleEvent?>? =
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val schedules = ArrayList<ScheduleEvent?>(size)
                    for (i in 1..size) {
                        // Each element flag is read before decoding, so nulls and events come back
                        // in the slots where they were written.
                        schedules.add(if (parcel.readInt() != 0)
                            ScheduleEvent.CREATOR.createFromParcel(parcel) else null
                        )
                    }
                    schedules
                } else null
            return com.obnevio.task.calendar.common.ScheduleSaveRequest(agendas)
        }

        override fun newArray(size: Int): Array<ScheduleSaveRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleSaveRequest> = ScheduleSaveRequestCreator()
    }
}
