/*
 * Holds the settings of a custom repeat rule as mutable fields: two skip flags, a date unit, an
 * interval and a list of day numbers. It can be parceled and reset in place to its defaults. The
 * Parcel layout is each flag as 1 or 0, then dateUnit, interval, the day count and each day.
 */
package com.obnevio.task.task.model

import android.os.Parcel
import android.os.Parcelable

data class CustomRepeatValue(var skipHolidays: Boolean = false,
                             var skipWeekends: Boolean = false,
                             var dateUnit: Int = 1,
                             var interval: Int = 1,
                             var days: MutableList<Int> = mutableListOf()) : Parcelable {

    constructor(source: Parcel) : this(
            0 != source.readInt(),
            0 != source.readInt(),
            source.readInt(),
            source.readInt(),
            ArrayList<Int>().apply {
                // Reads the count, then that many ints; days [1, 3] arrive as 2, 1, 3.
                this += List(source.readInt()) { source.readInt() }
            }
    )

    /**
     * Restores the constructor defaults; days is cleared rather than replaced, so any other holder
     * of the same list sees it emptied too.
     */
    fun reset() {
        skipHolidays = false
        skipWeekends = false
        dateUnit = 1
        interval = 1
        days.clear()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt((if (skipHolidays) 1 else 0))
        dest.writeInt((if (skipWeekends) 1 else 0))
        dest.writeInt(dateUnit)
        dest.writeInt(interval)
        dest.writeInt(days.size)
        days.forEach {
            dest.writeInt(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomRepeatValue> = object : Parcelable.Creator<CustomRepeatValue> {
            override fun createFromParcel(source: Parcel): CustomRepeatValue = CustomRepeatValue(source)
            override fun newArray(size: Int): Array<CustomRepeatValue?> = arrayOfNulls(size)
        }
    }
}
