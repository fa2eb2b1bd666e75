/*
 * Describes an incremental pull of events for one calendar: changes after lastSyncTime, returned
 * page by page. pageSize and pageNumber have no SerializedName, so Gson uses their property names.
 * The Parcel holds all four fields in declaration order, and the creator reads them back in that
 * order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SchedulePullRequest(
    // 代表需要向服务端获取lastSyncTime时刻之后的数据变化
    @SerializedName("lastSyncTime")
    var lastSyncTime: Long = 0L,

    // 代表日历本对应的guid
    @SerializedName("calendarId")
    var calendarId: String = "default_calendar",

    // 分页大小
    var pageSize: Int = 200,

    // 需要返回哪一页
    var pageNumber: Int = 1
):Parcelable {

    /**
     * Puts back the constructor defaults (time 0, page 1, size 200, "default_calendar") so that a
     * reused request starts again from time 0 at the first page.
     */
    fun reset() {
        lastSyncTime = 0L
        pageNumber = 1
        pageSize = 200
        calendarId = "default_calendar"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is long, string, int, int; changing it here means changing createFromParcel to
     * match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(lastSyncTime)
        parcel.writeString(calendarId)
        parcel.writeInt(pageSize)
        parcel.writeInt(pageNumber)
    }

    companion object {
        @JvmField val CREATOR = SchedulePullRequestCreator()
    }

    class SchedulePullRequestCreator : Parcelable.Creator<SchedulePullRequest> {
        override fun createFromParcel(parcel: Parcel): SchedulePullRequest {
            val lastSyncTime = parcel.readLong()
            val calendarId = parcel.readString()
            val pageSize = parcel.readInt()
            val pageNumber= parcel.readInt()
            return SchedulePullRequest(lastSyncTime,
                calendarId,
                pageSize,
                pageNumber)
        }

        override fun newArray(size: Int): Array<SchedulePullRequest?> = arrayOfNulls(size)
    }
}
