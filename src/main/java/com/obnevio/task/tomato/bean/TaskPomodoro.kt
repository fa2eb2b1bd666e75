/*
 * Parcelable triple of a code, a count and a duration string, written and read in the same order.
 */
package com.obnevio.task.tomato.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TaskPomodoro (
    val code: String,
    val count: Int,
    val duration: String
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeInt(count)
        parcel.writeString(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskPomodoro> {
        /**
         * Both strings are read with !!, so a null at either position throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): TaskPomodoro {
            return TaskPomodoro(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<TaskPomodoro?> {
            return arrayOfNulls(size)
        }
    }
}
