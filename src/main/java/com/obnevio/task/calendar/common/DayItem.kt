/*
 * Models one calendar day: its date, tasks, schedule events, festival and lunar labels, holiday
 * and workday flags, and where it sits relative to the shown month. writeToParcel and
 * DayItemCreator must agree on field order: each list is written as a count followed by its items,
 * which the creator reads back with repeat(count). Equality and hashing use only year, month and
 * day, so an item stands for its date no matter what it holds. getOpenTaskAndEvent merges
 * unfinished tasks and events into one CalendarItem list.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.evernote.task.model.Task

@Keep
data class DayItem(
    val year:Int = 0,
    val month:Int = 0,
    val day:Int = 0,
    val timeInMills:Long = 0,
    var task: List<Task> = listOf(),
    var events:List<ScheduleEvent> = listOf(),
    val festival:String = "",
    val lunarDay:String = "",
    val holiday:Boolean = false,
    val workday:Boolean = false,
    var curMonth:Int = CURRENT,
    var curDay:Int = 0
):Parcelable{

    /**
     * These body properties are outside the primary constructor, so they are never parcelled and
     * the generated copy() and toString() leave them out.
     */
    var allData:List<CalendarItem> = listOf()
    var singleDaySortData:List<CalendarItem> = listOf()

    var invalidSpaceIndex:List<Int> = listOf()



    /**
     * Values for curMonth, which defaults to CURRENT: BEFORE is -1 and AFTER is 1.
     */
    companion object{
        const val BEFORE = -1
        const val CURRENT = 0
        const val AFTER = 1

        @JvmField

        val CREATOR: Parcelable.Creator<DayItem> = DayItemCreator()
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(year)
            writeInt(month)
            writeInt(day)
            writeLong(timeInMills)
            // The count comes before the items so the creator knows how many to read; tasks go
            // through writeSerializable, and the cast on read relies on each Task being
            // Serializable.
            writeInt(task.size)
            task.forEach {
                writeSerializable(it)
            }
            writeInt(events.size)
            events.forEach {
                // Events are written inline with no type tag and are read back through
                // ScheduleEvent.CREATOR, so that layout must match too.
                it.writeToParcel(dest,0)
            }
            writeString(festival)
            writeString(lunarDay)
            writeInt(if(holiday) 1 else 0)
            writeInt(if(workday) 1 else 0)
            writeInt(curMonth)
            writeInt(curDay)
        }
    }

    class DayItemCreator: Parcelable.Creator<DayItem> {
        override fun createFromParcel(source: Parcel): DayItem {
            val year = source.readInt()
            val month = source.readInt()
            val day = source.readInt()
            val timeMills = source.readLong()
            val taskSize = source.readInt()
            val task = mutableListOf<Task>()
            repeat(taskSize) {
                task.add(source.readSerializable() as Task)
            }
            val eventSize = source.readInt()
            val events = mutableListOf<ScheduleEvent>()
            repeat(eventSize) {
                events.add(ScheduleEvent.CREATOR.createFromParcel(source))
            }
            // A null label read from the parcel becomes "".
            val festival = source.readString() ?: ""
            val lunarDay = source.readString() ?: ""
            val holiday = source.readInt() != 0
            val workday = source.readInt() != 0
            val curMonth = source.readInt()
            val curDay = source.readInt()

            return DayItem(
                year = year,
                month = month,
                day = day,
                timeInMills = timeMills,
                task = task,
                events = events,
                festival = festival,
                lunarDay = lunarDay,
                holiday = holiday,
                workday = workday,
                curMonth = curMonth,
                curDay = curDay)
        }

        override fun newArray(size: Int): Array<DayItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only year, month and day are compared, so two items for the same date with different tasks
     * or labels are equal; the class check rejects subclasses.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other){
            return true
        }
        other ?: return false
        if(this::class.java != other::class.java) return false
        val item = other as DayItem
        if(year != item.year) return false
        if(month != item.month) return false
        return day == item.day
    }

    /**
     * Hash built from the same three fields as equals, e.g. year 1, month 2, day 3 gives
     * (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        var result = year
        result = 31 * result + month
        result = 31 * result + day
        return result
    }

    /**
     * Adds unfinished tasks first and then unfinished events, each in list order, into a new list;
     * the local allData shadows the property, which stays unchanged.
     */
    fun getOpenTaskAndEvent():List<CalendarItem>{
        val allData = mutableListOf<CalendarItem>()
        task.forEach {
            if(!it.isTaskFinished){
                allData.add(it)
            }
        }
        events.forEach {
            if(!it.isFinished()){
                allData.add(it)
            }
        }
        return allData
    }
}
