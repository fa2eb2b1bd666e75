/*
 * Records a search query in linked_search_history together with an optional update time and
 * notebook guid. It moves through a Parcel in a write order that the private constructor mirrors,
 * with a presence int placed before the optional timestamp.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "linked_search_history",
        indices = [Index(value = ["query"], unique = true)])
data class LinkedSearchHistory(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") private val id: Int,
        private val query: String,
        @ColumnInfo(name = "updated") private val updatedTimestamp: Long?,
        @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeString(this.query)
        // A present timestamp writes 1 and then the long, while null writes only 0, which the
        // constructor turns back into null.
        if (this.updatedTimestamp != null) {
            dest.writeInt(1)
            dest.writeLong(this.updatedTimestamp)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(this.linkedNotebookGuid)
    }

    companion object CREATOR : Parcelable.Creator<LinkedSearchHistory> {
        override fun createFromParcel(parcel: Parcel): LinkedSearchHistory {
            return LinkedSearchHistory(parcel)
        }

        override fun newArray(size: Int): Array<LinkedSearchHistory?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString())
}
