/*
 * Pairs a command string with a Value so that the pair can be read from JSON and passed in a
 * Parcel.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Payload(
    val execCommand: String,
    val value: Value,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel: execCommand first, then the Value's own fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(execCommand)
            value.writeToParcel(this, 0)
        }
    }

    class Creator : Parcelable.Creator<Payload> {
        override fun createFromParcel(parcel: Parcel): Payload {
            // A null execCommand read from the parcel throws through the !! operator.
            return Payload(parcel.readString()!!, Value.CREATOR.createFromParcel(parcel) as Value)
        }

        override fun newArray(size: Int): Array<Payload?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Payload> = Creator()
    }
}
