package parcels

import android.os.Parcel

/**
 * Writes an optional value into a parcel as a presence flag followed by the value.
 */
object ParcelWriter {

    @JvmStatic
    fun writeIntAndLong(parcel: Parcel, flag: Int, value: Long) {
        parcel.writeInt(flag)
        parcel.writeLong(value)
    }
}
