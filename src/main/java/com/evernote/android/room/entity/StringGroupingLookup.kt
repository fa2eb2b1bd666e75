/*
 * Maps a start character to its grouping character in a Room table. Because the start character is
 * the primary key, each one appears in at most one row. The row also round-trips through a Parcel
 * as two strings in a fixed order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "string_grouping_lookup")
data class StringGroupingLookup(
    @PrimaryKey
    @ColumnInfo(name = "start_char")
    val startCharacter: String,
    @ColumnInfo(name = "group_char")
    val groupCharacter: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(startCharacter)
            writeString(groupCharacter)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = StringGroupingLookupCreator()
    }

    class StringGroupingLookupCreator : Parcelable.Creator<StringGroupingLookup> {

        override fun createFromParcel(source: Parcel): StringGroupingLookup {
            // Only the first string is read with !!, since the group character is the one field
            // that may be null.
            return StringGroupingLookup(
                source.readString()!!,
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<StringGroupingLookup?> = arrayOfNulls(size)
    }
}
