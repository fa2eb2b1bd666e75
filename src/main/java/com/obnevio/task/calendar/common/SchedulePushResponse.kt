/*
 * Carries the reply to a push: a message, a status code, the last update time and the returned
 * events. Gson maps lastSyncTime to lastUpdateTime and events to agendas. writeToParcel and the
 * creator walk the same field sequence, so the two must stay in step.
 */
package com.obnevio.task.calendar.common

import androidx.annotation.Keep
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Keep
data class SchedulePushResponse(
    val msg: String = "",
    val code: CommonCode? = CommonCode.NONE,
    @SerializedName(value = "lastUpdateTime")
    var lastSyncTime: Long = 0,
    @SerializedName(value = "agendas")
    var events: MutableList<ScheduleEvent>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        if (code != null) {
            parcel.writeInt(1)
            parcel.writeString(code.name)
        } else {
            parcel.writeInt(0)
        }
        // lastSyncTime is a non-null Long, so it is written bare with no presence flag, and the
        // reader takes the next long directly.
        parcel.writeLong(lastSyncTime)
        // Events are written as a flag, a size, then each event with no per-element flag; a null
        // list writes a single 0.
        if (events != null) {
            parcel.writeInt(1)
            val cursize = events?.size ?: 0
            parcel.writeInt(cursize)
            for (agenda: ScheduleEvent in events!!) {
                agenda.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class SchedulePushResponseCreator : Parcelable.Creator<SchedulePushResponse> {
        override fun createFromParcel(parcel: Parcel): SchedulePushResponse {
            val msg: String = parcel.readString()!!
            val codeHasInit = parcel.readInt()
            // valueOf throws if the name read back is not a CommonCode constant.
            val code = if (codeHasInit != 0) CommonCode.valueOf(parcel.readString()!!) else null

            val lastSyncTime = parcel.readLong()
            val agendas: MutableList<ScheduleEvent>? =
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val schedules = ArrayList<ScheduleEvent>(size)
                    // A size of 0 makes 1..0 empty, so an empty list comes back, not null.
                    for (i in 1..size) {
                        schedules.add(ScheduleEvent.CREATOR.createFromParcel(parcel))
                    }
                    schedules
                } else null
            return com.obnevio.task.calendar.common.SchedulePushResponse(msg, code, lastSyncTime, agendas)
        }

        override fun newArray(size: Int): Array<SchedulePushResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SchedulePushResponse> = SchedulePushResponseCreator()
    }
}
