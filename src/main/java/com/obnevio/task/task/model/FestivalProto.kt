/*
 * Represents one festival's year, name, date, holiday dates and work dates, and moves it between
 * JSON keyed by the SerializedName names, a Parcel and database rows. toContentValues stores each
 * date list as a JSON array string, or as NULL when the list is empty. fromCursor parses those
 * columns back with fastjson and turns a null result into an empty list. Parcel reads follow the
 * order of the writes.
 */
package com.obnevio.task.task.model

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import com.google.gson.annotations.SerializedName

/**
 * Keep preserves field names so the SerializedName keys still map when JSON is parsed.
 */
@Keep
@Suppress("MemberVisibilityCanBePrivate")
data class FestivalProto(
    @field:SerializedName("year")
    var year: Int = 0,
    @field:SerializedName("name")
    var festivalName: String = "",
    @field:SerializedName("festival")
    var festivalDate: String = "",
    @field:SerializedName("holidays")
    var holidays: List<String> = emptyList(),
    @field:SerializedName("workDays")
    var workDays: List<String> = emptyList()

) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.createStringArrayList()!!,
            source.createStringArrayList()!!
    )

    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("year", year)
            put("festival_name", festivalName)
            put("festival_date", festivalDate)
            // An empty list is stored as NULL rather than as an empty JSON array; the ?:
            // emptyList() in fromCursor covers a null parse result on the way back.
            if (workDays.isEmpty()) putNull("work_date")
            else put("work_date", JSON.toJSONString(workDays))
            if (holidays.isEmpty()) putNull("holiday_date")
            else put("holiday_date", JSON.toJSONString(holidays))
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeString(festivalName)
        dest.writeString(festivalDate)
        dest.writeStringList(holidays)
        dest.writeStringList(workDays)
    }

    companion object {
        /**
         * getColumnIndex can return -1 for a missing column, which the Range lint check warns
         * about. Any failure while reading is caught by runCatching, so the caller gets null
         * instead of an exception. Such failures include a missing column, malformed JSON, or a
         * NULL name or date passed to a non-null parameter.
         */
        @SuppressLint("Range")
        fun fromCursor(cursor: Cursor): FestivalProto? {
            return runCatching {
                val festivalName = cursor.getString(cursor.getColumnIndex("festival_name"))
                val festivalDate = cursor.getString(cursor.getColumnIndex("festival_date"))
                val festivalHoliday = cursor.getString(cursor.getColumnIndex("holiday_date"))
                val festivalWorkDate = cursor.getString(cursor.getColumnIndex("work_date"))
                val year = cursor.getInt(cursor.getColumnIndex("year"))
                // A column holding ["a","b"] becomes the list [a, b].
                val holidays = JSON.parseArray(festivalHoliday, String::class.java) ?: emptyList()
                val workDays = JSON.parseArray(festivalWorkDate, String::class.java) ?: emptyList()
                FestivalProto(
                        year = year,
                        festivalName = festivalName,
                        festivalDate = festivalDate,
                        holidays = holidays,
                        workDays = workDays
                )
            }.getOrNull()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FestivalProto> = object : Parcelable.Creator<FestivalProto> {
            override fun createFromParcel(source: Parcel): FestivalProto = FestivalProto(source)
            override fun newArray(size: Int): Array<FestivalProto?> = arrayOfNulls(size)
        }
    }
}
