/*
 * Wraps a list of schedule events sent in a push, named agendas in JSON, and flattens it to a
 * Parcel and back. Here both the list and each element may be null. Every element therefore
 * carries its own presence flag, and the creator reads that flag before deciding whether to decode
 * an event.
 */
package com.obnevio.task.calendar.common

import androidx.annotation.Keep
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Keep
data class SchedulePushRequest(
        @SerializedName(value = "agendas")
    var events: MutableList<ScheduleEvent?>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The layout is a list flag, a size, then for each element a flag followed by the event;
        // for [e, null] that is 1, 2, 1, e, 0.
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

    class SchedulePushRequestCreator : Parcelable.Creator<SchedulePushRequest> {
        override fun createFromParcel(parcel: Parcel): SchedulePushRequest {
            val agendas: MutableList<ScheduleEvent?>? =
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val schedules = ArrayList<ScheduleEvent?>(size)
                    for (i in 1..size) {
                        // A zero flag yields a null slot, so null entries keep their positions in
                        // the rebuilt list.
                        schedules.add(if (parcel.readInt() != 0)
                            ScheduleEvent.CREATOR.createFromParcel(parcel) else null
                        )
                    }
                    schedules
                } else null
            return com.obnevio.task.calendar.common.SchedulePushRequest(agendas)
        }

        override fun newArray(size: Int): Array<SchedulePushRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SchedulePushRequest> = SchedulePushRequestCreator()
    }
}
