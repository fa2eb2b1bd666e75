/*
 * Holds one key/value entry attached to a resource guid within a linked notebook, stored in
 * linked_resource_app_data. It is copied through a Parcel as four strings that the private
 * constructor reads in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "linked_resource_app_data",
        primaryKeys = ["guid", "key", "linked_notebook_guid"])
data class LinkedResourceAppData(
        private val guid: String,
        @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String,
        private val key: String,
        private val value: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.guid)
        dest.writeString(this.linkedNotebookGuid)
        dest.writeString(this.key)
        // Only value may be null. writeString records the null, and the constructor reads it back
        // without !!.
        dest.writeString(this.value)
    }

    companion object CREATOR : Parcelable.Creator<LinkedResourceAppData> {
        override fun createFromParcel(parcel: Parcel): LinkedResourceAppData {
            return LinkedResourceAppData(parcel)
        }

        override fun newArray(size: Int): Array<LinkedResourceAppData?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString())
}
