/*
 * Describes one reminder by id, guid, title, start and end time and an all-day flag, and is
 * Parcelable so it can be passed between Android components. writeToParcel and
 * ReminderEntityCreator must keep the same field order, because the parcel is read purely by
 * position.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ReminderEntity(
    val id: Int,
    val guid: String,
    val title: String,
    val startTime: Long,
    val endTime: Long,
    val allDay: Boolean

) : Parcelable {

    class ReminderEntityCreator : Parcelable.Creator<ReminderEntity> {
        /**
         * The non-null assertions hold for parcels written by writeToParcel, because guid and
         * title are non-null strings; a null string in that slot would throw here.
         */
        override fun createFromParcel(parcel: Parcel) = ReminderEntity(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<ReminderEntity>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReminderEntity> = ReminderEntityCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(guid)
        dest.writeString(title)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        // The flag travels as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(if (allDay) 1 else 0)
    }
}
