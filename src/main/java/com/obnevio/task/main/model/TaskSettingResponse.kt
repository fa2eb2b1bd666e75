/*
 * Wraps a response carrying optional setting data and an optional result code. Each nullable field
 * is parcelled as an int presence flag, 1 or 0, followed by its value only when present. The
 * creator reads each flag before its payload, in the same order as the writes.
 */
package com.obnevio.task.main.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.task.calendar.common.CommonCode
import com.google.gson.annotations.SerializedName

@Keep
data class TaskSettingResponse(
    @SerializedName("data")
    val data: TaskSettingModel? = null,
    @SerializedName("code")
    val code: CommonCode? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (code != null) {
            parcel.writeInt(1)
            // The enum is stored by name, so renaming a CommonCode constant breaks parcels that
            // were written before the rename.
            parcel.writeString(code.name)
        } else {
            parcel.writeInt(0)
        }
    }

    object ParcelCreator : Parcelable.Creator<TaskSettingResponse?> {
        override fun createFromParcel(parcel: Parcel): TaskSettingResponse {
            // The flag must be consumed first, otherwise the model's fields would be read from the
            // wrong position.
            val data = if (parcel.readInt() != 0) {
                TaskSettingModel.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            val code = if (parcel.readInt() != 0) {
                // enumValueOf throws if the stored name matches no CommonCode constant.
                enumValueOf<CommonCode>(parcel.readString()!!)
            } else {
                null
            }
            return TaskSettingResponse(data, code)
        }

        override fun newArray(size: Int): Array<TaskSettingResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskSettingResponse?> = ParcelCreator
    }
}
