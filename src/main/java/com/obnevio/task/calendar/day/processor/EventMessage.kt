/*
 * Packs one calendar event message (ids, guid, coordinates, selected, current and previous
 * start/end times, flags) into a Parcelable so it can be passed between Android components.
 * writeToParcel and the CREATOR's createFromParcel must handle the fields in the same order and
 * with the same types. The obj field is kept only in memory and takes no part in parceling,
 * equality or toString. Two messages count as equal whenever their guid matches, whatever their
 * other fields hold.
 */
package com.obnevio.task.calendar.day.processor

import android.os.Parcel
import android.os.Parcelable
import com.obnevio.task.calendar.common.CalendarViewType

class EventMessage(
        var viewType: Int = CalendarViewType.DAY.value,
        var eventType: Long = 0L,
        var id: Long = -1L,
        var guid: String = "",
        var isFinished: Boolean = false,
        var x: Int = 0,
        var y: Int = 0,
        var selectedTimeMillis: Long = 0L,
        var startTimeMillis: Long = 0L,
        var endTimeMillis: Long = 0L,
        //是否全天事件
        var isAllDay: Boolean = false,
        //日程性质类型
        var eventNatureType: Int = 1,
        //上一次事件开始时间
        var lastStartTimeMillis: Long = 0L,
        //上一次事件结束时间
        var lastEndTimeMillis: Long = 0L,
        var extraLong: Long = 0L
) : Parcelable {
    /**
     * Not written by writeToParcel, so a message rebuilt from a Parcel always has obj set to null.
     */
    var obj: Any? = null
    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write sequence is the parcel format, and createFromParcel reads it back positionally,
     * so adding, removing or reordering a field needs the same change in both places, or later
     * values shift into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(viewType)
            writeLong(eventType)
            writeLong(id)
            writeString(guid)
            // Booleans travel as 1 or 0 and are decoded with != 0, so any nonzero int reads back
            // as true.
            writeInt(if (isFinished) 1 else 0)
            writeInt(x)
            writeInt(y)
            writeLong(selectedTimeMillis)
            writeLong(startTimeMillis)
            writeLong(endTimeMillis)
            writeInt(if (isAllDay) 1 else 0)
            writeInt(eventNatureType)
            writeLong(lastStartTimeMillis)
            writeLong(lastEndTimeMillis)
            writeLong(extraLong)
        }
    }

    /**
     * Only guid is compared, so two messages with the same guid but different times are equal;
     * hashCode uses guid too, which keeps hash sets and maps consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EventMessage
        return guid == other.guid
    }

    override fun hashCode(): Int {
        return guid.hashCode()
    }

    override fun toString(): String {
        return "EventMessage(viewType=$viewType, eventType=$eventType, id=$id, guid=$guid, isFinished=$isFinished, x=$x, y=$y, selectedTimeMillis=$selectedTimeMillis, startTimeMillis=$startTimeMillis, endTimeMillis=$endTimeMillis, isAllDay=$isAllDay, eventNatureType=$eventNatureType, lastStartTimeMillis=$lastStartTimeMillis, lastEndTimeMillis=$lastEndTimeMillis, extraLong=$extraLong)"
    }


    companion object CREATOR : Parcelable.Creator<EventMessage> {
        override fun createFromParcel(source: Parcel): EventMessage {
            // Arguments follow the constructor's parameter order, which must match the write
            // order; the !! relies on writeToParcel having written the non-null guid.
            return EventMessage(
                    source.readInt(),
                    source.readLong(),
                    source.readLong(),
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt(),
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readInt() != 0,
                    source.readInt(),
                    source.readLong(),
                    source.readLong(),
                    source.readLong()
            )
        }

        /**
         * Returns an all-null array of the requested size, as Parcelable.Creator requires for
         * arrays.
         */
        override fun newArray(size: Int): Array<EventMessage?> {
            return arrayOfNulls(size)
        }
    }
}
