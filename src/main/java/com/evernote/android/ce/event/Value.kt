/*
 * Lets a guid payload be read by Moshi and also carried in Android parcels as a single string.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * A payload that names one object by its guid.
 */
@JsonClass(generateAdapter = true)
data class Value(val guid: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Value> = object : Parcelable.Creator<Value> {
            // The non-null assertion throws if the parcel holds null here; writeToParcel always
            // writes the non-null guid.
            override fun createFromParcel(parcel: Parcel): Value = Value(parcel.readString()!!)

            override fun newArray(size: Int): Array<Value?> = arrayOfNulls(size)
        }
    }
}
