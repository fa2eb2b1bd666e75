/*
 * Defines a row of "resource_app_data" with a composite primary key of guid and key, so one guid
 * can hold many keys with one value each. It also writes its three strings to a Parcel in the
 * order that createFromParcel reads them back.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity

@Entity(
    tableName = "resource_app_data",
    primaryKeys = ["guid", "key"]
)
data class ResourceAppData(
    val guid: String,
    val key: String,
    val value: String?

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResourceAppData> {
        override fun createFromParcel(parcel: Parcel): ResourceAppData {
            // guid and key are forced non-null and throw if a null was written, while value may
            // stay null.
            return ResourceAppData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ResourceAppData?> {
            return arrayOfNulls(size)
        }
    }
}
