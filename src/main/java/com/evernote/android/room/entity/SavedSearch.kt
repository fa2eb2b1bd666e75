/*
 * Defines a row of "saved_searches" keyed by guid, with the scope's columns embedded in the same
 * row rather than in a separate table. For parceling, writeToParcel emits the fields in a fixed
 * order that createFromParcel consumes in the same order. The nested scope is delegated to
 * SavedSearchScope's own parcel code at the end.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.auth.SavedSearchFormat
import app.util2.Utils
import com.evernote.android.room.embedded.SavedSearchScope

@Entity(tableName = "saved_searches")
@TypeConverters(Utils::class)
data class SavedSearch(
    @PrimaryKey
    val guid: String,

    val name: String,

    val query: String,

    val format: SavedSearchFormat,

    /**
     * Update sequence number.
     */
    val usn: Int,

    @ColumnInfo(name = "dirty")
    val isDirty: Boolean,

    /**
     * Scope of the saved search.
     */
    @Embedded
    val scope: SavedSearchScope
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * name, query and the format's name are read back with !!, so writing a null for any of them
     * makes unparceling throw.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(name)
        parcel.writeString(query)
        // Written by constant name. SavedSearchFormat.valueOf throws on read if no constant has
        // that name.
        parcel.writeString(format.name)
        parcel.writeInt(usn)
        // Written as 1 or 0; the reader treats any nonzero int as true.
        parcel.writeInt(if (isDirty) 1 else 0)
        // The scope is written with no presence flag and read last by SavedSearchScope.CREATOR.
        // This works only because scope is non-null, and it must stay the final field in both
        // directions.
        scope.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<SavedSearch> {
        override fun createFromParcel(parcel: Parcel): SavedSearch {
            return SavedSearch(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                SavedSearchFormat.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readInt() != 0,
                SavedSearchScope.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<SavedSearch?> {
            return arrayOfNulls(size)
        }
    }
}
