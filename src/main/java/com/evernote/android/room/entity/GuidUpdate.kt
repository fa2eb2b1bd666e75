/*
 * Room entity for guid_updates rows, each pairing an old_guid and a new_guid with a usn, and
 * Parcelable so a row can be passed between components. Room generates the _id key. Both guid
 * strings are non-null, so createFromParcel asserts each one with !!.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "guid_updates")
data class GuidUpdate(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") private val id: Int,
    private val usn: Int,
    @ColumnInfo(name = "new_guid") private val newGuid: String,
    @ColumnInfo(name = "old_guid") private val oldGuid: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeInt(usn)
        writeString(newGuid)
        writeString(oldGuid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuidUpdate> = Creator
    }

    object Creator : Parcelable.Creator<GuidUpdate> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Reads in write order with the new guid before the old one; swapping the two reads
            // here would silently invert the pair.
            GuidUpdate(readInt(), readInt(), readString()!!, readString()!!)
        }

        override fun newArray(size: Int): Array<GuidUpdate?> = arrayOfNulls(size)
    }
}
