/*
 * Stores a pairing of a notebook guid with a user row id as a Room row in shared_nb. It also makes
 * that pair Parcelable, writing and reading the two strings in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The key is the guid and user pair, so a notebook shared with several users gives several rows,
 * which the notebook_guid index finds together.
 */
@Entity(tableName = "shared_nb", primaryKeys = ["notebook_guid", "user_row_id"], indices = [Index(name = "index_shared_notebooks_notebook_guid", value = ["notebook_guid"])])
data class SharedNotebook(
        @ColumnInfo(name = "notebook_guid") val notebookGuid: String,
        @ColumnInfo(name = "user_row_id") val userRowId: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notebookGuid)
        parcel.writeString(userRowId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SharedNotebook> {
            override fun createFromParcel(parcel: Parcel) =
                    SharedNotebook(
                            parcel.readString()!!,
                            parcel.readString()!!
                    )

            override fun newArray(size: Int) = arrayOfNulls<SharedNotebook?>(size)
        }
    }

}
