/*
 * Lists event permission levels, each carrying its wire string; Gson maps JSON strings through
 * @SerializedName, and fromValue maps any unknown or null string to DEFAULT. canEdit is true only
 * for EDITABLE and EDIT_AND_SHARE, and canShare only for SHAREABLE and EDIT_AND_SHARE. Parcelling
 * writes the constant name rather than value, so NONE travels as "NONE", not "NONE_MOD".
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
enum class EventRight(val value:String): Parcelable {
    DEFAULT(""),
    @SerializedName("NONE_MOD")
    NONE("NONE_MOD"),
    @SerializedName("READONLY")
    READONLY("READONLY"),
    @SerializedName("SHAREABLE")
    SHAREABLE("SHAREABLE"),
    @SerializedName("EDITABLE")
    EDITABLE("EDITABLE"),
    @SerializedName("EDIT_AND_SHARE")
    EDIT_AND_SHARE("EDIT_AND_SHARE");


    companion object {
        fun fromValue(value:String?) = when(value) {
            "NONE_MOD" -> NONE
            "READONLY" -> READONLY
            "SHAREABLE" -> SHAREABLE
            "EDITABLE" -> EDITABLE
            "EDIT_AND_SHARE" -> EDIT_AND_SHARE
            else -> DEFAULT
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EventRight> = EventRightCreator()
    }

    fun canEdit() = this == EDITABLE || this == EDIT_AND_SHARE

    fun canShare() = this == SHAREABLE || this == EDIT_AND_SHARE



    class EventRightCreator: Parcelable.Creator<EventRight> {
        override fun createFromParcel(parcel: Parcel): EventRight {
            // Reads back the constant name written by writeToParcel, not the value string, so
            // valueOf finds the matching constant.
            return valueOf(parcel.readString())
        }

        override fun newArray(size: Int): Array<EventRight?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }
}
