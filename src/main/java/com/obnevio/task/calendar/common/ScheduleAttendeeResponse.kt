/*
 * Carries the reply to a schedule's attendee query: message, code, paging, member list, current
 * user and last sync time. Gson fills it using the SerializedName keys, and it can cross Android
 * components as a Parcel. writeToParcel and createFromParcel must visit the fields in exactly the
 * same order. Each nullable field is preceded by a 1/0 flag and the member list by its count, so
 * the reader knows what follows.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleAttendeeResponse(
    // 错误信息
    @SerializedName("msg")
    val msg: String = "",

    // 日程组织者
    @SerializedName("ownerId")
    var organizerId: Int = 0,

    // 错误码
    @SerializedName("code")
    val code: CommonCode? = CommonCode.NONE,

    // 分页参数
    @SerializedName("page")
    val page: Paging = Paging(),

    // 与会成员信息
    @SerializedName("members")
    var attendees: List<ScheduleAttendee> = emptyList(),

    // 当前用户的基本信息
    @SerializedName("current")
    var curAttendee: ScheduleAttendee? = null,

    // 所有成员最后更新时间
    @SerializedName("lastSyncTime")
    var lastSyncTime: String = "0"

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        parcel.writeInt(organizerId)
        // The flag comes before the enum name; the reader checks it before reading a string, so
        // dropping it would shift every later field.
        parcel.writeInt(if(code != null) 1 else 0)
        if(code != null) parcel.writeString(code.name)
        // Paging writes its own fields inline here, and Paging.CREATOR reads them back at this
        // same spot.
        page.writeToParcel(parcel, 0)
        // Count goes first so the reader can loop; for example, three members write 3 followed by
        // three attendee blocks.
        parcel.writeInt(attendees.size)
        attendees.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(if(curAttendee != null) 1 else 0)
        // Only after a 1 flag does the attendee's own data follow; a 0 flag means nothing is
        // written for it.
        if(curAttendee != null) curAttendee?.writeToParcel(parcel, 0)
        parcel.writeString(lastSyncTime)
    }

    companion object {
        @JvmField val CREATOR = ScheduleAttendeeResponseCreator()
    }

    class ScheduleAttendeeResponseCreator : Parcelable.Creator<ScheduleAttendeeResponse> {
        override fun createFromParcel(parcel: Parcel): ScheduleAttendeeResponse {
            val msg  = parcel.readString()
            val organizerId = parcel.readInt()
            // The code is restored by name with valueOf, so the written name must match a
            // CommonCode constant.
            val code = if(parcel.readInt() != 0) CommonCode.valueOf(parcel.readString()) else null
            val page = Paging.CREATOR.createFromParcel(parcel)
            val size = parcel.readInt()
            // The list is given the count read above as its capacity, then filled by reading one
            // attendee block per entry.
            val attendees = ArrayList<ScheduleAttendee>(size).apply {
                for (i in 0 until size) {
                    add(ScheduleAttendee.CREATOR.createFromParcel(parcel))
                }
            }
            val curAttendee = if(parcel.readInt() != 0) ScheduleAttendee.CREATOR.createFromParcel(parcel) else null
            val lastSyncTime = parcel.readString()
            return ScheduleAttendeeResponse(msg, organizerId, code, page, attendees, curAttendee, lastSyncTime)
        }

        override fun newArray(size: Int): Array<ScheduleAttendeeResponse?> = arrayOfNulls(size)
    }
}
