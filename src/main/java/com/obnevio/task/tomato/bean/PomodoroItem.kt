/*
 * Parcelable record of one pomodoro session. writeToParcel and CREATOR move its fields one by one
 * in a single fixed order.
 */
package com.obnevio.task.tomato.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PomodoroItem(
    val uuid: String,
    val startTime: Long,
    val finishTime: Long,
    val targetDuration: Int,
    val actualDuration: Int,
    val receivePomodoro: Boolean = true,
    val taskId: String? = null,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid)
        dest.writeLong(startTime)
        dest.writeLong(finishTime)
        dest.writeInt(targetDuration)
        dest.writeInt(actualDuration)
        // The Boolean is stored as an int, 1 or 0; reading treats any nonzero value as true.
        dest.writeInt(if (receivePomodoro) 1 else 0)
        dest.writeString(taskId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads must follow the write order exactly, so adding or moving a field means changing both
     * sides. The !! on uuid throws if a null string was written there.
     */
    companion object CREATOR : Parcelable.Creator<PomodoroItem> {
        override fun createFromParcel(parcel: Parcel): PomodoroItem {
            return PomodoroItem(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                (parcel.readInt() != 0),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PomodoroItem?> {
            return arrayOfNulls(size)
        }
    }
}
