/*
 * Stores an optional latitude, longitude and altitude as Room columns and as a Parcelable.
 * GeolocationCreator reads the flag-and-double pairs in the order writeToParcel writes them.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Ignore

data class Geolocation(
        val latitude: Double?,
        val longitude: Double?,
        val altitude: Double?) : Parcelable {

    @Ignore
    constructor() : this(null, null, null)

    override fun describeContents(): Int = 0

    // Each value is preceded by a flag: 1 when present, 0 when null.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null coordinate writes only its 0 flag and no double. So (1.5, null, 2.0) becomes 1,
        // 1.5, 0, 1, 2.0, and the reader must test each flag before reading.
        latitude?.let {
            dest.writeInt(1)
            dest.writeDouble(it)
        } ?: dest.writeInt(0)
        longitude?.let {
            dest.writeInt(1)
            dest.writeDouble(it)
        } ?: dest.writeInt(0)
        altitude?.let {
            dest.writeInt(1)
            dest.writeDouble(it)
        } ?: dest.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geolocation> = GeolocationCreator()
    }

    class GeolocationCreator : Parcelable.Creator<Geolocation> {
        /**
         * Any nonzero flag counts as present, not only 1.
         */
        override fun createFromParcel(parcel: Parcel) = Geolocation(
                latitude = if (parcel.readInt() != 0) parcel.readDouble() else null,
                longitude = if (parcel.readInt() != 0) parcel.readDouble() else null,
                altitude = if (parcel.readInt() != 0) parcel.readDouble() else null)

        override fun newArray(size: Int): Array<Geolocation?> = arrayOfNulls(size)
    }
}
