/*
 * Holds an optional city, state and country as Room columns and as a Parcelable. writeToParcel and
 * AddressCreator must keep the three strings in the same order.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Ignore

data class Address(
        val city: String?,
        val state: String?,
        val country: String?) : Parcelable {

    @Ignore
    constructor() : this(null, null, null)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(city)
        dest.writeString(state)
        dest.writeString(country)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Address> = AddressCreator()
    }

    class AddressCreator : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel) = Address(parcel.readString(), parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
    }
}
