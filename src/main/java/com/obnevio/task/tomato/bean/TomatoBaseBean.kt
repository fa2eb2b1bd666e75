/*
 * Carries a code and msg pair, filled from JSON by Gson through the serialized names, and passes
 * it between Android components as a Parcelable, writing and reading the two strings in the same
 * order.
 */
package com.obnevio.task.tomato.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TomatoBaseBean(
        @SerializedName("code")
        val code: String = "",
        @SerializedName("msg")
        val msg: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(code)
            writeString(msg)
        }
    }

    companion object {
        @JvmField
        val CREATOR = BaseBeanCreator()
    }

    class BaseBeanCreator() : Parcelable.Creator<TomatoBaseBean> {
        override fun createFromParcel(parcel: Parcel): TomatoBaseBean {
            return parcel.run {
                // Reads code then msg, matching writeToParcel; the !! throws if either string
                // comes back null.
                TomatoBaseBean(
                        readString()!!,
                        readString()!!
                )
            }
        }

        override fun newArray(size: Int): Array<TomatoBaseBean?> {
            return arrayOfNulls(size)
        }
    }
}
