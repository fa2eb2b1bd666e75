/*
 * Wraps one nullable string that travels as JSON through Moshi and across Android parcels, where
 * that single string is all that is written and read back.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Element(
    val value: String?,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
    }
    companion object CREATOR : Parcelable.Creator<Element> {
        override fun createFromParcel(parcel: Parcel): Element {
            return Element(parcel.readString())
        }
        override fun newArray(size: Int): Array<Element?> = arrayOfNulls(size)
    }
}
