/*
 * Stores one key/value entry attached to a note guid as a Room row, and makes it Parcelable. The
 * four fields are written to a Parcel in declaration order and read back in that same order.
 * mapType travels by its enum name.
 */
package com.evernote.android.room.entity

import app.model3.StorageType
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import imaging.BitmapCompressor

/**
 * The composite primary key allows at most one row per guid and key pair, so a second row with the
 * same pair conflicts on insert.
 */
@Entity(tableName = "note_attribs_map_data", primaryKeys = ["guid", "key"])
@TypeConverters(BitmapCompressor::class)
data class NoteAttributesMapData(
    val guid: String,
    val key: String,
    val value: String?,
    @ColumnInfo(name = "map_type")
    val mapType: StorageType
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(key)
        dest.writeString(value)
        dest.writeString(mapType.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteAttributesMapData> = NoteAttributesMapDataCreator()
    }

    class NoteAttributesMapDataCreator : Parcelable.Creator<NoteAttributesMapData> {
        /**
         * The reads follow writeToParcel's order; only value may come back null.
         */
        override fun createFromParcel(source: Parcel) = NoteAttributesMapData(
            guid = source.readString()!!,
            key = source.readString()!!,
            value = source.readString(),
            mapType = StorageType.valueOf(source.readString()!!)
        )

        override fun newArray(size: Int) = arrayOfNulls<NoteAttributesMapData?>(size)
    }
}
