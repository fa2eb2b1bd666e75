/*
 * Holds the result of a schedule pull: a message, a status code, the last sync time, an event
 * count, shared members and events. Gson maps them to the JSON keys totalAgenda, sharedModels and
 * agendas. The class also moves across Android Parcels. writeToParcel writes the fields in a fixed
 * order and the nested creator reads them back in that same order, so any field that is added or
 * reordered must change on both sides together.
 */
package com.obnevio.task.calendar.common

import androidx.annotation.Keep
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Keep
data class SchedulePullResponse(
    val msg: String = "",
    val code: CommonCode? = CommonCode.NONE,
    val lastSyncTime: Long? = 0,
    @SerializedName(value = "totalAgenda")
    val totalEvent: Int? = 0,

    @SerializedName(value = "sharedModels")
    val shareMembers: MutableList<ScheduleShareEntity>? = null,
    @SerializedName(value = "agendas")
    val events: MutableList<ScheduleEvent>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        // Each nullable field is preceded by an int flag, 1 for present and 0 for null, so the
        // reader knows whether a value follows; the enum goes out as its name.
        if (code != null) {
            parcel.writeInt(1)
            parcel.writeString(code.name)
        } else {
            parcel.writeInt(0)
        }
        if (lastSyncTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(lastSyncTime)
        } else {
            parcel.writeInt(0)
        }
        if (totalEvent != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalEvent)
        } else {
            parcel.writeInt(0)
        }
        // Lists are written as a flag, a size, then each element through its own writeToParcel
        // with no per-element flag, so elements must be non-null; two events give 1, 2, event,
        // event, and a null list gives just 0.
        if (shareMembers != null) {
            parcel.writeInt(1)
            val cursize = shareMembers.size
            parcel.writeInt(cursize)
            for (entity: ScheduleShareEntity in shareMembers) {
                entity.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (events != null) {
            parcel.writeInt(1)
            val cursize = events.size
            parcel.writeInt(cursize)
            for (agenda: ScheduleEvent in events) {
                agenda.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class SchedulePullResponseCreator : Parcelable.Creator<SchedulePullResponse> {
        override fun createFromParcel(parcel: Parcel): SchedulePullResponse {
            // msg is always written from a non-null String, so this !! holds for parcels built by
            // writeToParcel.
            val msg: String = parcel.readString()!!
            val codeHasInit = parcel.readInt()
            // valueOf throws IllegalArgumentException if the stored name is not a CommonCode
            // constant.
            val code = if (codeHasInit != 0) CommonCode.valueOf(parcel.readString()!!) else null

            val lastSyncTime = if (parcel.readInt() != 0) parcel.readLong() else null
            val totalEvent = if (parcel.readInt() != 0) parcel.readInt() else null
            val shareMembers: MutableList<ScheduleShareEntity>? =

            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val agendas = ArrayList<ScheduleShareEntity>(size)
                // A size of 0 makes the range 1..0 empty, so an empty list comes back rather than
                // null.
                for (i in 1..size) {
                    agendas.add(ScheduleShareEntity.CREATOR.createFromParcel(parcel))
                }
                agendas
            } else null

            val events: MutableList<ScheduleEvent>? =
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val agendas = ArrayList<ScheduleEvent>(size)
                    for (i in 1..size) {
                        agendas.add(ScheduleEvent.CREATOR.createFromParcel(parcel))
                    }
                    agendas
                } else null
            return com.obnevio.task.calendar.common.SchedulePullResponse(msg, code, lastSyncTime, totalEvent, shareMembers, events)
        }

        override fun newArray(size: Int): Array<SchedulePullResponse?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SchedulePullResponse> = SchedulePullResponseCreator()
    }
}
