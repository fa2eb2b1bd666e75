/*
 * Holds one mutable schedule request: an identifier string, start and end times as longs, and
 * three flags (create, all-day, long press). writeToParcel writes the fields in declaration order,
 * with each boolean as a 1 or 0 int, and CreateScheduleMessageCreator reads them back in exactly
 * that order, so the two must always change together. clear() resets every field to its default so
 * one instance can be reused between requests.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CreateScheduleMessage(var guid:String = "",
                                 var startTime:Long = 0L,
                                 var endTime:Long = 0L,
                                 var create:Boolean = false,
                                 var allDay:Boolean = false,
                                 var longPress:Boolean = false): Parcelable {

    class CreateScheduleMessageCreator: Parcelable.Creator<CreateScheduleMessage> {

        override fun createFromParcel(parcel: Parcel): CreateScheduleMessage {
            // A null string read back becomes "", and any nonzero int reads as true, so the 1 or 0
            // written below round-trips.
            return CreateScheduleMessage(parcel.readString() ?: "",
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt() != 0 ,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<CreateScheduleMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = CreateScheduleMessageCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(guid)
            writeLong(startTime)
            writeLong(endTime)
            writeInt(if (create) 1 else 0)
            writeInt(if (allDay) 1 else 0)
            writeInt(if (longPress) 1 else 0)
        }

    }

    fun clear() {
        guid = ""
        startTime = 0L
        endTime = 0L
        longPress = false
        allDay = false
        create = false
    }
}
