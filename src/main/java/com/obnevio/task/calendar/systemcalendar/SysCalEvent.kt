/*
 * A Parcelable system calendar event writes its nine fields to a Parcel and rebuilds them through
 * CREATOR in the same order. writeToParcel and createFromParcel must stay in step, because adding,
 * removing or reordering a field on one side misaligns every value read after it.
 */
package com.obnevio.task.calendar.systemcalendar

import android.os.Parcel
import android.os.Parcelable

/**
 * 系统日历事件
 */
data class SysCalEvent(
        /**
         * 记录本身的ID
         */
        private var id: String,
        /**
         * 同步ID
         */
        private var syncId: String,
        /**
         * 事件来源ID
         */
        private var originId: String,
        /**
         * 事件来源同步ID
         */
        private var originSyncId: String,
        /**
         * 标题
         */
        private var title: String,
        /**
         * 描述
         */
        private val description: String,
        /**
         * 是否是全天事件
         */
        private val allday: Boolean,
        /**
         * 事件开始时间
         */
        private val startTime: Long,
        /**
         * 事件结束时间
         */
        private val endTime: Long
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(syncId)
        writeString(originId)
        writeString(originSyncId)
        writeString(title)
        writeString(description)
        // allday travels as 1 or 0 and reads back as true for any nonzero value.
        writeInt(if (allday) 1 else 0)
        writeLong(startTime)
        writeLong(endTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SysCalEvent?> = object : Parcelable.Creator<SysCalEvent?> {
            override fun createFromParcel(parcel: Parcel): SysCalEvent = with(parcel) {
                SysCalEvent(
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readInt() != 0,
                        readLong(),
                        readLong()
                )
            }
            override fun newArray(size: Int): Array<SysCalEvent?> = arrayOfNulls(size)
        }
    }
}
