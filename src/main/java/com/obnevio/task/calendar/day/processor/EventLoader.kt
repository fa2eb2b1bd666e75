/*
 * Builds the drawable layout for a day or week calendar view. It merges tasks from
 * CalendarDataLoader with schedule events from ScheduleEventDbHelper into Event objects. It gives
 * each one a row or column and a left, top, right and bottom rectangle, then hands the list to a
 * callback on the main thread. All-day and longer-than-a-day events are stacked into rows above
 * the grid; other events are laid out per day by minute of day, and overlapping ones share the day
 * cell in side-by-side columns. Layout values are written directly onto the Event objects built by
 * loadTasks and loadSchedules, and those objects are rebuilt on every call. fetchDot uses the same
 * two loaders to count, per day number, the events on days that still hold an unfinished task or a
 * schedule that has not yet ended.
 */
package com.obnevio.task.calendar.day.processor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.evernote.task.model.Task
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.helper.EventCreateTimeDescComparator
import com.obnevio.task.calendar.helper.EventCreateTimeNewestComparator
import com.obnevio.task.calendar.helper.EventCreateTimeReverseComparator
import com.obnevio.task.calendar.helper.EventDurationDescComparator
import com.obnevio.task.calendar.helper.EventFieldComparator
import com.obnevio.task.calendar.helper.EventStartDayComparator
import com.obnevio.task.calendar.helper.EventStartDaySortComparator
import com.obnevio.task.calendar.helper.EventStartTimeAscComparator
import com.obnevio.task.calendar.helper.EventStartTimeComparator
import com.obnevio.task.calendar.helper.EventStartTimeSortComparator
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import logging.Logger2
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.AnkoLogger

object EventLoader : AnkoLogger {

    /**
     * Created on first use and then reused by every loadSchedules call.
     */
    private val scheduleRepository by lazy {
        ScheduleEventDbHelper()
    }
    private val scope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    /**
     * Loads events between startTime and endTime and computes their pixel rectangles. oneDay picks
     * the single-day layout (one day column, all-day items stacked and capped at
     * maxCountShowAllDay) instead of the seven-day week layout. The callback fires even when
     * nothing was loaded, then with an empty list, and it receives startTime back alongside the
     * list.
     */
    @JvmStatic
    fun loadEvents(
        lifecycle: Lifecycle,
        startTime: Long,
        endTime: Long,
        contentMarginTop: Float,
        left: Float,
        cellWidth: Float,
        cellHeight: Float,
        allDayItemWidth: Float,
        allDayItemHeight: Float,
        maxCountShowAllDay: Int,
        oneDay: Boolean,
        gap: Float,
        block: (startTime: Long, resultList: ArrayList<Event>) -> Unit
    ) {
        // The work is tied to the lifecycle's coroutine scope, so it is cancelled when the
        // lifecycle is destroyed, and the callback then never runs.
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            // loadTasks switches to Dispatchers.Default itself, while loadSchedules runs on this
            // IO context; tasks come before schedules in the merged list.
            val tasks = loadTasks(startTime, endTime)
            val schedules = loadSchedules(startTime, endTime)
            val events = ArrayList<Event>()
            events.addAll(tasks)
            events.addAll(schedules)

            // Day number of the first shown day; every column offset and the week clamping below
            // are measured from it.
            val startDay = CalendarDateHelper.toDayNumber(startTime)

            val resultList = ArrayList<Event>()
            val resultAllDayEvents = ArrayList<Event>()
            val noAllDayEvents = ArrayList<Event>()

            if (events.isNotEmpty()) {
                //处理allDay事项或者跨天事项
                val allDayEvents = events.filter { it.allDay || it.endMillis - it.startMillis > 24 * 60 * 60 * 1000L }
                // Events flagged all-day, or whose millisecond span exceeds 24 hours, go to the
                // band above the grid. In single-day mode only the first maxCountShowAllDay after
                // EventCreateTimeDescComparator are kept, and the rest are dropped from the
                // result. Each kept item gets a vertical slot by index: with gap 4 and
                // allDayItemHeight 20, index 2 gets top 2*4 + 2*20 = 48 and bottom 68, and all
                // items share the same left and right.
                val listMuchEvents = if (oneDay) {
                    allDayEvents.sortedWith(EventCreateTimeDescComparator())
                        .take(maxCountShowAllDay)
                        .sortedWith(EventStartTimeComparator())
                        .mapIndexed { index, item ->
                            val column = index
                            item.column = column
                            item.top = column * gap + column * allDayItemHeight
                            item.left = left
                            item.right = left + allDayItemWidth
                            item.bottom = item.top + allDayItemHeight
                            item
                        }.sortedWith(EventCreateTimeReverseComparator())
                } else {
                    //处理allDay事项或者跨天事项
                    val columnMap = mutableMapOf<Int, List<Event>>()
                    val shouldDrawAllDayEvents = mutableMapOf<Int, MutableList<Event>>()
                    val finalWayEvents = ArrayList<Event>()
                    var lastColumn = 0
                    var nextColumn = 0

                    // Week mode works in two passes. First every event gets its own row, ordered
                    // by start day. Then each event moves up into the first earlier row where it
                    // fits after or between the events already there, and any emptied row is
                    // closed.
                    allDayEvents
                        .sortedWith(EventStartDayComparator())
                        .groupBy {
                            it.startDay
                        }.forEach {
                            val drawEvents = it.value
                            drawEvents.forEach { e ->
                                if (e.startDay - startDay < 0) {
                                    // Events that started before the shown week are clamped to its
                                    // first day, so their bar begins at the left edge; grouping
                                    // still uses the unclamped start day.
                                    e.startDay = startDay
                                }
                                // Likewise, any end seven or more days after the first day is
                                // clamped to the seventh day, e.g. start day 100 with end day 109
                                // becomes end day 106.
                                if (e.endDay - startDay >= 7) {
                                    e.endDay = startDay + 6
                                }
                            }
                            // Within one start day, the order from EventDurationDescComparator
                            // decides which event gets the lower row number.
                            val sortedDrawEvents = drawEvents.sortedWith(EventDurationDescComparator())
                            columnMap[it.key] = sortedDrawEvents
                            // every event starts in a column of its own
                            for (event in sortedDrawEvents) {
                                // Row numbers keep counting across start-day groups, so after this
                                // pass the rows run from 0 to lastColumn with one event each.
                                event.column = nextColumn
                                shouldDrawAllDayEvents[nextColumn] = mutableListOf(event)
                                lastColumn = nextColumn
                                nextColumn++
                            }
                        }

                    // Groups are visited in the map's insertion order, which follows the sorted
                    // start days, and each event is checked only against rows above its current
                    // one.
                    columnMap.forEach {
                        it.value.forEach { e ->
                            val column = e.column
                            var finalColumn = 0
                            var hasSwap = false
                            // A row accepts e after its last event when e starts on a later day.
                            // It also accepts e between two neighbours when e starts after the
                            // first ends and ends before the second starts, with insertIndex just
                            // after the earlier neighbour. Example: a row holding days 0-1 and 4-6
                            // accepts an event on days 2-3 at index 1, but not one on days 1-2.
                            for (i in 0 until column) {
                                val columnEvents = shouldDrawAllDayEvents[i]
                                if (columnEvents.isNullOrEmpty()) continue
                                var insertIndex = 0
                                for (item in columnEvents.withIndex()) {
                                    val nextIndex: Int = item.index + 1
                                    insertIndex = nextIndex
                                    if (nextIndex == columnEvents.size) {
                                        if (e.startDay > columnEvents[item.index].endDay) {
                                            hasSwap = true
                                            break
                                        }
                                    } else {
                                        //查询是否在这段间隙中插入（前一个结束与后一个开始）
                                        if (e.startDay > columnEvents[item.index].endDay && e.endDay < columnEvents[nextIndex].startDay) {
                                            hasSwap = true
                                            break
                                        }
                                    }
                                }
                                if (hasSwap) {
                                    if (insertIndex == columnEvents.size) {
                                        columnEvents.add(e)
                                    } else {
                                        columnEvents.add(insertIndex, e)
                                    }
                                    finalColumn = i
                                    break
                                }
                            }
                            if (hasSwap) {
                                // Once moved, e is removed from its old row. If that row is now
                                // empty, each later row shifts up by one and its events are
                                // renumbered, and the last slot becomes an empty list, so rows
                                // stay contiguous from 0 to lastColumn.
                                val oldColumn = e.column
                                e.column = finalColumn
                                shouldDrawAllDayEvents[oldColumn]?.remove(e)
                                if (shouldDrawAllDayEvents[oldColumn].isNullOrEmpty()) {
                                    // the emptied column is closed by moving the following columns up
                                    for (j in oldColumn..lastColumn) {
                                        shouldDrawAllDayEvents[j] = shouldDrawAllDayEvents[j + 1] ?: ArrayList()
                                        shouldDrawAllDayEvents[j]?.forEach { moved -> moved.column = j }
                                    }
                                    lastColumn--
                                }
                            }
                        }
                    }

                    // Rows are drawn top to bottom in index order, and empty slots are skipped.
                    if (lastColumn >= 0) {
                        for (i in 0..lastColumn) {
                            val events1 = shouldDrawAllDayEvents[i]
                            if (events1.isNullOrEmpty()) continue
                            for (item in events1) {
                                // The horizontal extent spans whole day cells: with left 50,
                                // cellWidth 100 and an event on days startDay+2 to startDay+4,
                                // left is 250 and right is 250 + 3*100 = 550. Vertically, row 1
                                // with gap 4 and height 20 gets top 24 and bottom 44.
                                item.left = (left + cellWidth * (item.startDay - startDay))
                                item.right = (item.left + cellWidth * (item.endDay - item.startDay + 1))
                                //全天事项一生只支持显示一行
                                item.top = (i * gap + i * allDayItemHeight)
                                item.bottom = (item.top + allDayItemHeight)
                                finalWayEvents.add(item)
                            }
                        }
                    }

                    // This sorted copy is the value of the else branch and becomes listMuchEvents.
                    finalWayEvents.sortedWith(EventCreateTimeNewestComparator())
                }

                resultAllDayEvents.addAll(listMuchEvents)

                //处理单日事项
                val listEvents = (events - allDayEvents).sortedWith(EventStartDaySortComparator())
                // Timed events are laid out for one day column in single-day mode and seven in
                // week mode; events starting outside these days are not placed.
                val dayCount = if (oneDay) 1 else 7

                for (dayIndex in 0 until dayCount) {
                    val currentDay = startDay + dayIndex
                    // Only events starting on currentDay are taken; a split overnight schedule has
                    // its two parts on consecutive days, so each part lands in its own day.
                    val eventListTempByDay = listEvents.filter { event: Event ->
                        currentDay == event.startDay && currentDay <= event.endDay
                    }.sortedWith(EventStartTimeSortComparator())

                    // overlapping events are grouped under the start minute of their group
                    val mutableMapByGroup = mutableMapOf<Int, MutableList<Event>>()

                    // A sweep over events in start order builds overlap groups: minStart is the
                    // current group's key and minEnd the latest end seen in it. Example: 540-600,
                    // 570-660 and 660-680 give group 540 with the first two, with minEnd growing
                    // to 660, and group 660 with the third, since an event starting exactly at
                    // minEnd opens a new group.
                    var minEnd = 0
                    var minStart = -1

                    for (event in eventListTempByDay) {
                        val startMinuteForDay = event.getStartMinuteForDay(currentDay)
                        val endMinuteForDay = event.getEndMinuteForDay(currentDay)
                        // A minEnd of 0 means no group has started yet; taking it from the first
                        // event puts that event into the overlapping branch.
                        if (minEnd == 0) {
                            minEnd = endMinuteForDay
                        }

                        if (minStart == -1) {
                            minStart = startMinuteForDay
                        }

                        if (startMinuteForDay < minEnd) {
                            minEnd = max(minEnd, endMinuteForDay)
                            mutableMapByGroup.getOrPut(minStart) {
                                ArrayList()
                            }.add(event)

                        } else {
                            minStart = startMinuteForDay
                            minEnd = endMinuteForDay
                            mutableMapByGroup.getOrPut(minStart) {
                                ArrayList()
                            }.add(event)
                        }
                    }

                    val dayEvents = ArrayList<Event>()
                    for (item: Map.Entry<Int, MutableList<Event>> in mutableMapByGroup) {
                        // Pixels per minute, since cellHeight is multiplied per hour of minutes
                        // below.
                        val itemCellHeight = cellHeight / 60F
                        val drawEvents = item.value.sortedWith(EventFieldComparator<Event>(emptyMap(), currentDay))

                        val evenColumnEvents = mutableMapOf<Int, MutableList<Event>>()
                        // Inside an overlap group, the first event goes to column 0. Each later
                        // one joins the first existing column whose latest endTime is at or before
                        // its start minute; otherwise it opens a column numbered one past the
                        // highest key.
                        for (drawEvent in drawEvents) {
                            val startMinuteForDay = drawEvent.getStartMinuteForDay(currentDay)
                            if (evenColumnEvents.isNotEmpty()) {
                                var exist = false
                                for (mapDrawList in evenColumnEvents.keys.toList()) {
                                    //查找已经插入的项中是否有不重合项，有的话插入同列办到该重项组中
                                    val columnEvents = evenColumnEvents[mapDrawList]
                                        ?.sortedWith(
                                            EventStartTimeAscComparator<Event>()
                                        ) ?: ArrayList()
                                    // A column's latest end is the largest endTime among its
                                    // events, not the end of its last-added event; the sorted copy
                                    // is used only for this scan, and additions go to the map's
                                    // own list.
                                    var lastEvent: Event? = null
                                    for (columnEvent in columnEvents) {
                                        if (lastEvent == null || lastEvent.endTime < columnEvent.endTime) {
                                            lastEvent = columnEvent
                                        }
                                    }
                                    // An empty column would count as ending at 24*60, so nothing
                                    // could join it; each column here is created holding one
                                    // event.
                                    val nextStart = lastEvent?.endTime ?: 24 * 60
                                    if (startMinuteForDay >= nextStart) {
                                        evenColumnEvents.getOrPut(mapDrawList) {
                                            ArrayList()
                                        }.add(drawEvent)
                                        exist = true
                                        break
                                    }
                                }
                                if (!exist) {
                                    var storeMaxKey: Int? = null
                                    for (key in evenColumnEvents.keys) {
                                        if (storeMaxKey == null || storeMaxKey < key) {
                                            storeMaxKey = key
                                        }
                                    }
                                    storeMaxKey = (storeMaxKey ?: 0) + 1
                                    if (evenColumnEvents[storeMaxKey] == null) {
                                        evenColumnEvents[storeMaxKey] = mutableListOf(drawEvent)
                                    }
                                }
                            } else {
                                if (evenColumnEvents[0] == null) {
                                    evenColumnEvents[0] = mutableListOf(drawEvent)
                                }
                            }
                        }
                        // Every event in the group gets the same width: with cellWidth 120 and
                        // three columns, each is 40 wide, even where an event overlaps only some
                        // of the others.
                        val columnWidth = cellWidth / evenColumnEvents.size

                        val singleItemResultList = ArrayList<Event>()
                        for (mutableMapItem: Map.Entry<Int, MutableList<Event>> in evenColumnEvents) {
                            val columnSideEvents = ArrayList<Event>()
                            for (eventItem in mutableMapItem.value) {
                                val startMinute = eventItem.getStartMinuteForDay(currentDay)
                                val endMinute = eventItem.getEndMinuteForDay(currentDay)
                                //指定column根据itemWidth有个left，right
                                val column = mutableMapItem.key
                                // Column 0 starts flush at the day cell's edge, while other
                                // columns are shifted right by gap and narrowed by it. With
                                // dayIndex 1, column 2, width 40, cellWidth 120, left 50 and gap
                                // 4, left is 120 + 80 + 50 + 4 = 254 and right is 254 + 40 - 4 =
                                // 290.
                                eventItem.left = dayIndex * cellWidth + (column * columnWidth + left) + if (column == 0) .0F else gap
                                eventItem.right = eventItem.left + columnWidth - if (column == 0) .0F else gap
                                //top,bottom
                                eventItem.top = ((startMinute * itemCellHeight + contentMarginTop) + gap * (startMinute / 60F ))
                                // Top and bottom use the same minute-to-pixel mapping, with one
                                // gap added per elapsed hour: with cellHeight 60, contentMarginTop
                                // 10 and gap 4, minute 90 maps to 90 + 10 + 6 = 106.
                                eventItem.bottom = (((endMinute * itemCellHeight + contentMarginTop) + gap * (endMinute / 60F)))
                                //为了点按事项体验bottom的控制
                                if (eventItem.bottom - eventItem.top < 20F * itemCellHeight) {
                                    // A block shorter than 20 minutes' worth of height is
                                    // stretched to that height, measured without the per-hour gap,
                                    // so it may reach past its real end.
                                    eventItem.bottom = eventItem.top + 20F * itemCellHeight
                                }
                                columnSideEvents.add(eventItem)
                            }
                            singleItemResultList.addAll(columnSideEvents)
                        }
                        dayEvents.addAll(singleItemResultList)
                    }
                    noAllDayEvents.addAll(dayEvents)
                }
                // All-day and multi-day items come first in the result, followed by timed items
                // day by day.
                val finalList = ArrayList<Event>()
                finalList.addAll(resultAllDayEvents)
                finalList.addAll(noAllDayEvents)

                //加载事项
                resultList.clear()
                resultList.addAll(finalList)
            }

            // The callback runs on the main thread even when no events were found.
            withContext(Dispatchers.Main) {
                block.invoke(startTime, resultList)
            }
        }
    }

    /**
     * 找到未完成事项startDay和需要打点的热点数量
     */
    suspend fun fetchDot(startTime: Long, endTime: Long): ConcurrentHashMap<Int, Int> {
        // Maps each day number in the range to the count of events touching it, but only for days
        // with at least one ongoing item; days without one get no entry.
        val startDay = CalendarDateHelper.toDayNumber(startTime)
        val endDay = CalendarDateHelper.toDayNumber(endTime)
        val result = ConcurrentHashMap<Int, Int>()
        // Collects, per day number, the events that occupy that day; lists are replaced rather
        // than mutated, so each update stores a fresh list.
        val source = ConcurrentHashMap<Int, List<Event>>()
        val calendar = Calendar.getInstance()

        val list = ArrayList<Event>()
        list.addAll(loadTasks(startTime, endTime))
        list.addAll(loadSchedules(startTime, endTime))

        // Each event is added to every day that lies both in the requested range and in its own
        // span. Its end day is skipped when it ends exactly at minute 0, so an event ending at
        // 00:00 on day 51 does not count for day 51.
        for (event in list) {
            val from = event.startDay
            for (past in startDay..endDay) {
                if (past in from..event.endDay) {
                    if (!(past == event.endDay && event.endTime == 0)) {
                        val prev = source[past]
                        source[past] = if (prev == null) mutableListOf(event) else prev + event
                    }
                }
            }
        }
        // today is read from the clock once, and calendar.timeInMillis also serves as the current
        // moment in the checks below.
        val today = CalendarDateHelper.toDayNumber(calendar.timeInMillis)
        source.forEach { (key, events) ->
            var isNotOnGoing = true
            // A task, nature type 3, counts as ongoing while unfinished, whatever its date. Other
            // events count while their end day is after today or, on today, while their end moment
            // is still ahead. return@forEach only moves on to the next event.
            events.forEach {
                if (it.eventNatureType == 3) {
                    if (!it.hasFinished) {
                        isNotOnGoing = false
                        return@forEach
                    }
                } else if (it.endDay > today) {
                    isNotOnGoing = false
                    return@forEach
                } else if (it.endDay == today && calendar.timeInMillis < it.endMillis) {
                    isNotOnGoing = false
                    return@forEach
                }
            }
            if (isNotOnGoing) {
                result.remove(key)
            } else {
                // Once any event on the day is ongoing, the count covers every event on that day,
                // including finished or past ones.
                result[key] = events.size
            }
        }
        return result
    }

    /**
     * Converts stored schedule events into Events, with nature type 2 for system events and 1
     * otherwise, and with minute-of-day start and end taken in the default time zone.
     */
    private suspend fun loadSchedules(startTime: Long, endTime: Long): List<Event> {
        val schedules = scheduleRepository.loadEventFromDB(startTime, endTime)
            .filter {
                // Keeps events that overlap the window by at least a millisecond; one ending
                // exactly at startTime or starting exactly at endTime is left out.
                it.eventStartTime < endTime && it.eventEndTime > startTime
            }
        val list = ArrayList<Event>()
        val calendar = Calendar.getInstance()
        schedules.forEach { scheduleEvent ->
            val isSystem = scheduleEvent.systemEvent
            Event().apply {
                this.createTimeMillis = scheduleEvent.createTime
                this.title = scheduleEvent.title
                eventNatureType = if (isSystem) 2
                else 1
                this.guid = scheduleEvent.guid
                // For system events, id comes from parsing guid as a Long; a non-numeric guid
                // leaves id unchanged instead of failing the load.
                runCatching {
                    if (isSystem) id = scheduleEvent.guid.toLong()
                }
                this.canEdit = scheduleEvent.eventRight.canEdit()
                this.allDay = scheduleEvent.allDay
                this.startMillis = scheduleEvent.eventStartTime
                this.startDay = CalendarDateHelper.toDayNumber(scheduleEvent.eventStartTime)
                calendar.timeInMillis = scheduleEvent.eventStartTime
                this.startTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                this.endMillis = scheduleEvent.eventEndTime
                this.endDay = CalendarDateHelper.toDayNumber(scheduleEvent.eventEndTime)
                calendar.timeInMillis = scheduleEvent.eventEndTime
                this.endTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                // an event running past midnight into the next day is split into two parts
                if (!this.allDay && this.endDay - this.startDay == 1 && this.endTime > 0) {
                    // A timed event that ends after 00:00 on the next day becomes two Events: a
                    // clone covering its start day up to minute 1440, and this one covering the
                    // next day from minute 0. Example: 22:00 to 01:30 yields 1320-1440 on day one
                    // and 0-90 on day two. Both parts keep the original startMillis and endMillis,
                    // and an event ending exactly at midnight is not split.
                    val topEvent = clone() as Event
                    topEvent.endDay = this.startDay
                    topEvent.endTime = 24 * 60
                    this.startDay = this.endDay
                    this.startTime = 0
                    topEvent.dayOfTheSpan = 1
                    this.dayOfTheSpan = 2
                    list.add(topEvent)
                }
                list.add(this)
            }
        }
        return list
    }

    /**
     * Turns tasks from CalendarDataLoader into Events of nature type 3 on Dispatchers.Default; a
     * task's due time becomes its start, and canEdit is always true.
     */
    private suspend fun loadTasks(startTime: Long, endTime: Long): List<Event> {
        val cal = Calendar.getInstance()
        return withContext(Dispatchers.Default) {
            val list = ArrayList<Event>()
            runCatching {
                CalendarDataLoader.queryTasks(startTime, endTime).forEach { task: Task ->
                    val cTask = Event()
                    // If converting a task throws, the failure is logged, and the Event is still
                    // appended with whatever fields were set before it.
                    kotlin.runCatching {
                        val isAllDay = !task.isIncludeTimeInDueTime
                        cTask.apply {
                            this.createTimeMillis = task.createTime
                            this.canEdit = true
                            this.allDay = isAllDay
                            this.title = task.title
                            this.eventNatureType = 3
                            this.guid = task.guid
                            this.hasFinished = task.isTaskFinished
                            // A task without a time of day becomes an all-day item from local
                            // midnight of its due date to one millisecond before the next
                            // midnight, e.g. due at 15:20 becomes 00:00:00.000 to 23:59:59.999 of
                            // that day.
                            if (isAllDay) {
                                cal.timeInMillis = task.dueTime
                                cal[Calendar.HOUR_OF_DAY] = 0
                                cal[Calendar.MINUTE] = 0
                                cal[Calendar.SECOND] = 0
                                cal[Calendar.MILLISECOND] = 0
                                this.startMillis = cal.timeInMillis
                                this.startDay = CalendarDateHelper.toDayNumber(this.startMillis)
                                this.startTime = 0
                                this.endMillis = this.startMillis + 24 * 60 * 60 * 1000 - 1
                                this.endDay = this.startDay
                                this.endTime = 24 * 60
                            } else {
                                cal.timeInMillis = task.dueTime
                                cal[Calendar.SECOND] = 0
                                cal[Calendar.MILLISECOND] = 0
                                val hour = cal[Calendar.HOUR_OF_DAY]
                                val minute = cal[Calendar.MINUTE]
                                this.startMillis = cal.timeInMillis
                                this.startDay = CalendarDateHelper.toDayNumber(this.startMillis)
                                // Minute of day from the due time with seconds dropped, e.g.
                                // 09:45:30 gives 585, so endTime below is 605.
                                this.startTime = (hour * 60 + minute)
                                //每个事项渲染固定长度
                                this.endTime = (this.startTime + 20)
                                this.endDay = this.startDay
                                this.endMillis = (this.startMillis + 20 * 60 * 1000L)
                            }
                        }
                    }.onFailure {
                        if (Logger2.isLoggable(6, null)) {
                            Logger2.log(6, null, null, "loadTask throw exception:" + it.message)
                        }
                    }
                    list += cTask
                }
                list
            }.onFailure {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "loadTasks throw exception:" + it.message)
                }
            }.getOrElse {
                // Cancellation is rethrown, so a cancelled load stops instead of being reported as
                // an empty list; any other failure of the whole query is logged above and yields
                // no tasks.
                if (it is CancellationException) throw it
                emptyList<Event>()
            }
        }
    }
}
