/*
 * Holds two repeat options, skipping holidays and skipping weekends, which Gson reads from JSON.
 * They cross Parcels as two ints in that order.
 */
package com.obnevio.task.calendar.common

import androidx.annotation.Keep
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleRepeatExtra(
    @SerializedName("skipHolidays")
    var skipHolidays: Boolean = false,
    @SerializedName("skipWeekends")
    var skipWeekends: Boolean = false
) : Parcelable {
    /**
     * These functions sit beside the properties, whose JVM getters are named getSkipHolidays and
     * getSkipWeekends, so the names do not clash.
     */
    fun skipHolidays(): Boolean {
        return skipHolidays
    }

    fun skipWeekends(): Boolean {
        return skipWeekends
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans go out as 1 or 0, and the creator treats any nonzero int as true.
        parcel.writeInt(if (skipHolidays) 1 else 0)
        parcel.writeInt(if (skipWeekends) 1 else 0)
    }

    class ScheduleRepeatExtraCreator : Parcelable.Creator<ScheduleRepeatExtra> {
        override fun createFromParcel(parcel: Parcel): ScheduleRepeatExtra {
            val skipHoliday = parcel.readInt() != 0
            val skipWeekends = parcel.readInt() != 0
            return com.obnevio.task.calendar.common.ScheduleRepeatExtra(skipHoliday, skipWeekends)
        }

        override fun newArray(size: Int): Array<ScheduleRepeatExtra?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleRepeatExtra> = ScheduleRepeatExtraCreator()
    }
}
