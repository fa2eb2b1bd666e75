package com.obnevio.task.calendar.common

import com.evernote.task.model.Task
import com.evernote.util.AppComponents
import com.obnevio.task.calendar.helper.FestivalDbHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import logging.Logger2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Builds the day cells of the calendar grids (a month of [rowCount] weeks, or one week) with the
 * tasks due and the events held on each day, and lays out the events that span several days.
 */
object CalendarDataLoader {

    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    private val repository by lazy { ScheduleEventDbHelper() }

    /** Live tasks due in [startTime, endTime). */
    fun queryTasks(startTime: Long, endTime: Long): List<Task> {
        return runCatching {
            val database = AppComponents.accountManager().account.databaseHelper!!.readableDatabase
            val tasks = ArrayList<Task>()
            database.rawQuery(
                "SELECT * FROM task WHERE active = 0 AND due_time >= ? AND due_time < ? ORDER BY due_time",
                arrayOf(startTime.toString(), endTime.toString())
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    Task.fromCursor(cursor)?.let { tasks.add(it) }
                }
            }
            tasks
        }.onFailure {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "queryTasks throw exception:" + it.message)
            }
        }.getOrDefault(emptyList())
    }

    /** Hands the tasks and the events of [list] to [onTasks] and [onEvents]. */
    fun splitItems(list: List<Any>, onTasks: (List<CalendarItem>) -> Unit, onEvents: (List<CalendarItem>) -> Unit) {
        val items = list.filterIsInstance<CalendarItem>()
        onTasks(items.filter { it.type == CalendarItem.TYPE_TASK })
        onEvents(items.filter { it.type == CalendarItem.TYPE_EVENT })
    }

    /** The month (or week) grid around [year]/[month]/[day], with every cell's data. */
    suspend fun loadDayItems(
        year: Int,
        month: Int,
        day: Int,
        isMultiRow: Boolean,
        rowCount: Int,
        callback: (List<DayItem>, List<CalendarItem>) -> Unit
    ) = loadItems(year, month, day, isMultiRow, rowCount, true, callback)

    /**
     * The cells of a month grid ([isMultiRow]: [rowCount] weeks from the week holding the 1st) or
     * of the week holding [day]; [callback] gets the cells and every event of the range. Days
     * outside [month] get their tasks and events only with [includeOtherMonthDays].
     */
    suspend fun loadItems(
        year: Int,
        month: Int,
        day: Int,
        isMultiRow: Boolean,
        rowCount: Int,
        includeOtherMonthDays: Boolean = false,
        callback: (List<DayItem>, List<CalendarItem>) -> Unit
    ) {
        val cellCount = if (isMultiRow) rowCount.coerceAtLeast(1) * 7 else 7
        val start = Calendar.getInstance().apply {
            firstDayOfWeek = Calendar.MONDAY
            clear()
            set(year, month, if (isMultiRow) 1 else day)
            val shift = (get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7
            add(Calendar.DAY_OF_MONTH, -shift)
        }
        val rangeStart = start.timeInMillis
        val rangeEnd = Calendar.getInstance().apply {
            timeInMillis = rangeStart
            add(Calendar.DAY_OF_MONTH, cellCount)
        }.timeInMillis

        val events = runCatching { repository.loadEventFromDB(rangeStart, rangeEnd) }.getOrDefault(emptyList())
        val tasks = queryTasks(rangeStart, rangeEnd)
        val festivals = runCatching { FestivalDbHelper().queryAll() }.getOrDefault(emptyList())
        val keyFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        val dashFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val today = CalendarDateHelper.toDayNumber(System.currentTimeMillis())

        val cells = ArrayList<DayItem>(cellCount)
        val cal = Calendar.getInstance().apply { timeInMillis = rangeStart }
        repeat(cellCount) {
            val dayStart = cal.timeInMillis
            cal.add(Calendar.DAY_OF_MONTH, 1)
            val dayEnd = cal.timeInMillis
            val c = Calendar.getInstance().apply { timeInMillis = dayStart }
            val y = c.get(Calendar.YEAR)
            val m = c.get(Calendar.MONTH)
            val d = c.get(Calendar.DAY_OF_MONTH)
            val curMonth = when {
                y < year || (y == year && m < month) -> DayItem.BEFORE
                y > year || (y == year && m > month) -> DayItem.AFTER
                else -> DayItem.CURRENT
            }
            val withData = includeOtherMonthDays || curMonth == DayItem.CURRENT
            val keys = setOf(keyFormat.format(dayStart), dashFormat.format(dayStart))
            val festival = festivals.firstOrNull { it.festivalDate in keys }?.festivalName ?: ""
            val holiday = festivals.any { f -> f.holidays.any { it in keys } }
            val workday = festivals.any { f -> f.workDays.any { it in keys } }
            val dayNumber = CalendarDateHelper.toDayNumber(dayStart)
            cells.add(
                DayItem(
                    year = y,
                    month = m,
                    day = d,
                    timeInMills = dayStart,
                    task = if (withData) tasks.filter { it.dueTime in dayStart until dayEnd } else listOf(),
                    events = if (withData) events.filter { it.eventStartTime < dayEnd && (it.eventEndTime > dayStart || it.eventStartTime >= dayStart) } else listOf(),
                    festival = festival,
                    holiday = holiday,
                    workday = workday,
                    curMonth = curMonth,
                    curDay = dayNumber.compareTo(today)
                )
            )
        }
        callback(cells, events)
    }

    /**
     * Places the items of [list] that span more than one day in lanes over a grid of [cellCount]
     * days starting at [gridStart]: (first cell, last cell, (lane, item)), lanes counted from 0 and
     * reused once free.
     */
    fun loadEvents(list: List<CalendarItem>, gridStart: Long, cellCount: Int): List<Triple<Int, Int, Pair<Int, CalendarItem>>> {
        val firstDay = CalendarDateHelper.toDayNumber(gridStart)
        val laneEnds = ArrayList<Int>()
        val result = ArrayList<Triple<Int, Int, Pair<Int, CalendarItem>>>()
        list.filter { !it.inOneDay() }
            .sortedWith(compareBy<CalendarItem> { it.startTime }.thenByDescending { it.endTime })
            .forEach { item ->
                val from = (CalendarDateHelper.toDayNumber(item.startTime) - firstDay).coerceAtLeast(0)
                val to = (CalendarDateHelper.toDayNumber(item.endTime - 1) - firstDay).coerceAtMost(cellCount - 1)
                if (from > to || from >= cellCount || to < 0) return@forEach
                var lane = laneEnds.indexOfFirst { it < from }
                if (lane < 0) {
                    lane = laneEnds.size
                    laneEnds.add(to)
                } else {
                    laneEnds[lane] = to
                }
                result.add(Triple(from, to, Pair(lane, item)))
            }
        return result
    }

    /** The one-day items of a cell in drawing order: all-day first, then by start, then by creation. */
    fun sortSingleDay(list: List<CalendarItem>): List<CalendarItem> =
        list.filter { it.inOneDay() }
            .sortedWith(compareBy<CalendarItem>({ !it.isAllDay() }, { it.startTime }, { it.iCreateTime }))
}
