/*
 * Holds the detail reply for one event: message, code, the caller's right on it, two sharing flags
 * and the event itself. writeToParcel and createFromParcel follow one fixed order. The code and
 * the event each get a 1/0 flag before their data, booleans travel as ints, and enums travel as
 * their names.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleDetailResponse(
    // 错误信息
    @SerializedName("msg")
    val msg: String = "",

        // 错误码
    @SerializedName("code")
    val code: CommonCode? = CommonCode.NONE,

        // 日程权限
    @SerializedName("mod")
    var eventRight: EventRight = EventRight.DEFAULT,

        // 日程是否有分享
    @SerializedName("isShared")
    var isShared: Boolean = false,

        // 是否允许分享
    @SerializedName("enableShare")
    var enableShare: Boolean = false,

        // 日程数据结构
    @SerializedName("agenda")
    var event: ScheduleEvent? = null

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        parcel.writeInt(if(code != null) 1 else 0)
        if(code != null) parcel.writeString(code.name)
        // No flag is written here because eventRight is non-null. Its name is written bare, and
        // valueOf needs that same constant name on read.
        parcel.writeString(eventRight.name)
        parcel.writeInt(if(isShared) 1 else 0)
        parcel.writeInt(if(enableShare) 1 else 0)
        parcel.writeInt(if(event != null) 1 else 0)
        // The event body follows only a 1 flag; the reader then hands the rest of the parcel to
        // ScheduleEvent.CREATOR.
        if(event != null) event?.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR = ScheduleDetailResponseCreator()
    }

    class ScheduleDetailResponseCreator : Parcelable.Creator<ScheduleDetailResponse> {
        override fun createFromParcel(parcel: Parcel): ScheduleDetailResponse {
            val msg = parcel.readString()
            val code = if (parcel.readInt() != 0) CommonCode.valueOf(parcel.readString()) else null
            val eventRight = EventRight.valueOf(parcel.readString())
            // Any nonzero int reads as true, which matches the 1 or 0 written for each flag.
            val isShared = parcel.readInt() != 0
            val enableShared = parcel.readInt() != 0
            val scheduleEvent = if (parcel.readInt() != 0) ScheduleEvent.CREATOR.createFromParcel(parcel) else null

            return ScheduleDetailResponse(msg, code, eventRight, isShared, enableShared, scheduleEvent)
        }

        override fun newArray(size: Int): Array<ScheduleDetailResponse?> = arrayOfNulls(size)
    }
}
