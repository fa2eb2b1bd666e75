package com.obnevio.task.calendar.common

import java.util.Calendar
import java.util.TimeZone

/**
 * Day arithmetic shared by the calendar views (day numbers in the device time zone) and the
 * calendar's current selection: the selected time and the selected and today's day items.
 */
object CalendarDateHelper {

    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    @Volatile
    private var selectedTime: Long = System.currentTimeMillis()

    @Volatile
    private var selectedItem: DayItem? = null

    fun nowMillis(): Long = System.currentTimeMillis()

    /** Days since 1970-01-01 of the local date that [millis] falls on. */
    fun toDayNumber(millis: Long): Int {
        val offset = TimeZone.getDefault().getOffset(millis)
        return Math.floorDiv(millis + offset, DAY_MILLIS).toInt()
    }

    fun getDayOfEpoch(millis: Long): Int = toDayNumber(millis)

    fun millisToDayIndex(millis: Long): Int = toDayNumber(millis)

    /** Local midnight that starts the day with number [index]. */
    fun dayIndexToMillis(index: Int): Long {
        val utcMidnight = index * DAY_MILLIS
        return Calendar.getInstance().apply {
            timeInMillis = utcMidnight - TimeZone.getDefault().getOffset(utcMidnight)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /** Local midnight of today. */
    fun getTodayMillis(): Long = dayIndexToMillis(toDayNumber(nowMillis()))

    fun getTodayItem(): DayItem? {
        val calendar = Calendar.getInstance().apply { timeInMillis = getTodayMillis() }
        return DayItem(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.timeInMillis
        )
    }

    fun getSelectedTime(): Long = selectedTime

    fun setSelectedTime(time: Long) {
        selectedTime = time
    }

    val selectedDay: DayItem?
        get() = selectedItem

    fun selectedDay(): DayItem? = selectedItem

    fun getSelectedItem(): DayItem? = selectedItem

    fun setSelectedItem(item: DayItem?) {
        selectedItem = item
    }

    fun setSelectedDay(item: DayItem?) {
        selectedItem = item
    }

    /** Selects [item] and moves the selected time to its day. */
    fun selectDay(item: DayItem) {
        selectedItem = item
        if (item.timeInMills > 0L) {
            selectedTime = item.timeInMills
        }
    }

    /** Back to today with nothing selected. */
    fun reset() {
        selectedItem = null
        selectedTime = nowMillis()
    }
}
