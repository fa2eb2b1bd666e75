/*
 * Parcelable result of confirming a schedule, holding a message and an optional CommonCode. The
 * code defaults to NONE but is nullable, so the parcel format carries a presence flag before it.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 日程确认响应
 */
@Keep
data class ConfirmResponse(
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("code")
    val code: CommonCode? = CommonCode.NONE
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        // Null is written as a 0 flag with no string. A non-null code is written as 1 followed by
        // its name; for example, AUTH_REJECTED writes 1, then "AUTH_REJECTED".
        if (code == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeString(code.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConfirmResponse> {
        override fun createFromParcel(parcel: Parcel): ConfirmResponse {
            // Reads in the order written: message, then the flag, and the code name only when the
            // flag is non-zero.
            return ConfirmResponse(
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else CommonCode.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ConfirmResponse?> {
            return arrayOfNulls(size)
        }
    }
}
