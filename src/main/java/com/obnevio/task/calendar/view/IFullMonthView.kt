/*
 * Lays out one month as a 7-column grid and draws each day's single-day items, multi-day event
 * bars, an overflow count and a drag-selection highlight on top of it. onReleaseResources must run
 * first. It fills eventSpans with each spanning event's day range and row slot. It also gives
 * every DayItem its allData, its sorted single-day list and its reserved slots
 * (invalidSpaceIndex). drawOverlay then places single-day items cell by cell and skips the
 * reserved slots, and onDraw paints the spanning bars into those slots after super.onDraw. Taps
 * and drags are turned back into a day index and a slot, then reported through the listeners on
 * calendarConfig.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.text.format.DateUtils
import android.util.AttributeSet
import com.evernote.database.dao.DimensionUtil.Companion.dpToPx
import com.evernote.task.model.Task
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.CalendarItem
import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.common.ScheduleEvent
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 月视图
 */
class IFullMonthView : IListCalendarView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Pixel height of one event slot. The space under each cell's date header is divided into
     * slots of this height, and drawing and hit-testing both use it.
     */
    private val eventRowHeight = dpToPx(context, 19)
    internal val smallSize by lazy { dpToPx(context, 10).toFloat() }
    internal val largeSize by lazy { dpToPx(context, 18).toFloat() }
    /**
     * Shrinks every bar on all sides so neighbouring bars and grid lines stay visibly apart. It is
     * also used as the left text padding.
     */
    private val eventInset = dpToPx(context, 1)
    /**
     * Format string that receives the number of hidden items, capped at 99.
     */
    private val moreEventsText: String = context.resources.getString(R.string.month_more_events)

    /**
     * Spanning events:
     * Triple<EventStartDayIndex, EventEndDayIndex, Pair<RowIndex, Event>>
     */
    private val eventSpans = mutableListOf<Triple<Int, Int, Pair<Int, CalendarItem>>>()

    /** dragSelect **/
    private var selectionStartRow: Int = -1
    /**
     * All four selection fields are -1 when no drag is active, and onDraw paints the highlight
     * only when none of them is -1.
     */
    private var selectionEndRow: Int = -1
    private var selectionStartCol: Int = -1
    private var selectionEndCol: Int = -1

    /**
     * Turns a tap below the date header into the item drawn at that spot, using the same slot
     * numbering as drawOverlay. Any exception, such as an index outside dayItems, is swallowed, so
     * the tap does nothing.
     */
    private fun dispatchEventClick(x: Float, y: Float) {
        runCatching {
            // Grid index is row * 7 + column; e.g. cellWidth 100, cellHeight 120, x 250, y 275
            // gives row 2, column 2, index 16.
            val index = (y.toInt() / cellHeight) * 7 + (x.toInt() / cellWidth)
            val item = dayItems[index]
            var targetEvent: CalendarItem? = null
            // Slot number under the header; with itemHeight 30 and a row height of 19, y 275 gives
            // (35 - 30) / 19 = slot 0.
            val clickY = (y % cellHeight - itemHeight).toInt() / eventRowHeight
            //allDay
            if (item.invalidSpaceIndex.contains(clickY)) {
                // The slot belongs to a spanning bar, so the tap picks the span that covers this
                // day and sits in this slot.
                targetEvent =
                    eventSpans.filter { it.first <= index && it.second >= index }
                        .find { it.third.first == clickY }?.third?.second
            } else if (item.singleDaySortData.isNotEmpty()) {
                //offset
                val length = item.singleDaySortData.size + item.invalidSpaceIndex.size
                // Counts the unreserved slots before clickY, which gives the position in
                // singleDaySortData; e.g. reserved [0] and clickY 2 yields index 1, the second
                // single item.
                var index = 0
                if (length >= 0) {
                    for (i in 0..length) {
                        if (item.invalidSpaceIndex.contains(i)) {
                            continue
                        }
                        if (clickY == i) {
                            break
                        }
                        index++
                    }
                }
                // A tap below the last placed item leaves index past the list size, so no event is
                // chosen.
                if (index < item.singleDaySortData.size) {
                    targetEvent = item.singleDaySortData[index]
                }
            }
            targetEvent?.also {
                // For a Task, a tap within one row height of the cell's left edge counts as a
                // checkbox tap, matching the square icon drawn there by drawOverlay.
                val isCheckboxClicked =
                    it is Task && (x % cellWidth) < eventRowHeight
                calendarConfig.monthPickListener?.onTaskItemSelected(it, isCheckboxClicked)
            }
        }
    }

    /**
     * Draws the grid lines of the month.
     */
    override fun drawContent(canvas: Canvas) {
        //bg
        setCellLinePaint()
        // Eight vertical lines bound the seven columns, both outer edges included.
        for (i in 0..7) {
            canvas.drawLine(
                (i * cellWidth).toFloat(),
                0f, (i * cellWidth).toFloat(),
                height.toFloat(), paint
            )
        }
        // rowCount + 1 horizontal lines close every week row top and bottom.
        for (i in 0..rowCount) {
            canvas.drawLine(
                0f, (i * cellHeight).toFloat(),
                width.toFloat(), (i * cellHeight).toFloat(), paint
            )
        }
    }

    override fun drawOverlay(
        canvas: Canvas,
        index: Int,
        cellLeft: Int,
        cellTop: Int,
        item: DayItem
    ) {
        // Event slots start just below the date header of this cell.
        val dateSpaceTop = cellTop + itemHeight
        val cellRight = cellLeft + cellWidth
        val rect = Rect()
        val rectF = RectF()
        //STEP 1::BIND SINGLE_DAY_ITEMS
        val allData = item.allData
        if (allData.isEmpty()) {
            return
        }
        val allDataSize = allData.size
        val sortData = item.singleDaySortData
        if (sortData.isEmpty()) {
            return
        }
        var validSpaceIndex = 0
        // Total slots needed: one per single-day item plus one per slot reserved for a spanning
        // bar.
        val maxContentLength = sortData.size + item.invalidSpaceIndex.size
        for (i in 0 until maxContentLength) {
            val eventTop = dateSpaceTop + eventRowHeight * i
            val eventBottom = eventTop + eventRowHeight
            //do not draw redundant item
            if ((cellHeight - itemHeight - eventRowHeight * i) < eventRowHeight) {
                // Slot i does not fit in the cell's remaining height; e.g. cellHeight 120,
                // itemHeight 30, row 19 overflows at i = 4 (120 − 30 − 76 = 14 < 19). The label
                // shows allData.size minus the single items already drawn.
                val len = allDataSize - validSpaceIndex
                if (len > 0) {
                    //show more
                    setCountPaint()
                    // The count is drawn in the upper part of the cell, a quarter of its width in,
                    // and the font-metrics term centres the glyphs on that y.
                    canvas.drawText(
                        String.format(
                            moreEventsText,
                            if (len > 99) 99 else len
                        ),
                        cellLeft + cellWidth / 4f - textPadding,
                        cellTop + textPadding * 3 + paint.fontMetrics.run { (bottom - top) / 2 - bottom },
                        paint
                    )
                }
                break
            }
            // A reserved slot is left empty for the bar onDraw paints there, and no single item is
            // used up by it.
            if (item.invalidSpaceIndex.contains(i)) {
                continue
            }
            // Stop once every single-day item has a slot.
            if (validSpaceIndex >= sortData.size) {
                break
            }
            val singleItem = sortData[validSpaceIndex]
            validSpaceIndex++
            when (singleItem) {
                is Task -> {
                    val isFinished = singleItem.isTaskFinished
                    setTaskBackgroundPaint(isFinished)
                    rect.set(
                        cellLeft, eventTop, cellRight, eventBottom
                    )
                    rect.inset(eventInset, eventInset)
                    rectF.set(rect)
                    // Corner radius is 5 px for all bars in this view.
                    canvas.drawRoundRect(rectF, 5f, 5f, paint)
                    val icon =
                        if (isFinished)
                            calendarConfig.finishedIcon
                        else calendarConfig.notFinishIcon
                    val rectHeight = rect.height()
                    val rectRight = rect.right
                    // The icon square is made as wide as the bar is tall, then shrunk by 10% of
                    // that height on each side; e.g. a height of 17 gives a padding of 1.
                    icon?.also {
                        //set width == height
                        rect.right = rect.left + rectHeight
                        val iconPadding = (rect.height() * 0.1f).toInt()
                        rect.inset(iconPadding, iconPadding)
                        canvas.drawBitmap(it, null, rect, paint)
                    }
                    setTaskTextPaint(isFinished)

                    //adjust
                    val text = "${singleItem.iTitle}"
                    // Text starts one bar-height to the right so it clears the icon square.
                    val start = rect.left + rectHeight
                    // Moves the baseline so the middle of the font's top-to-bottom box sits on the
                    // bar's vertical centre.
                    val textY = (eventTop + eventBottom) / 2f +
                            paint.fontMetrics.run { (bottom - top) / 2 - bottom }

                    // Puts back the right edge that was narrowed for the icon, less the inset, so
                    // the clip below ends just inside the bar.
                    rect.right = rectRight - eventInset
                    // The clip cuts long titles at the bar's edge, and restore keeps the clip from
                    // affecting later drawing.
                    canvas.save()
                    canvas.clipRect(rect)
                    canvas.drawText(text, start.toFloat(), textY, paint)
                    canvas.restore()
                }
                is ScheduleEvent -> {
                    // Background and text colours depend on the event's systemEvent flag.
                    setEventBackgroundPaint(singleItem.systemEvent)
                    rect.set(
                        cellLeft, eventTop, cellRight, eventBottom
                    )
                    rect.inset(eventInset, eventInset)
                    rectF.set(rect)
                    canvas.drawRoundRect(rectF, 5f, 5f, paint)

                    setEventTextPaint(singleItem.systemEvent)
                    //adjust
                    val text = "${singleItem.iTitle}"
                    // Event bars have no icon, so text starts one inset in.
                    val start = rect.left + eventInset
                    val textY = (eventTop + eventBottom) / 2f +
                            paint.fontMetrics.run { (bottom - top) / 2 - bottom }

                    rect.right -= eventInset
                    canvas.save()
                    canvas.clipRect(rect)
                    canvas.drawText(text, start.toFloat(), textY, paint)
                    canvas.restore()
                }
            }
        }

    }

    /**
     * onDraw top
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tempRectF = RectF()
        val tempRect = Rect()
        // Number of whole slots under the header; e.g. (120 − 30) / 19 = 4, so only span slots 0–3
        // are drawn, the same limit drawOverlay uses for its overflow.
        val maxHeight = (cellHeight - itemHeight) / eventRowHeight

        eventSpans.forEach {
            val start = it.first
            val end = it.second
            // Every entry in eventSpans is expected to hold a ScheduleEvent, because the cast
            // fails otherwise.
            val event = it.third.second as ScheduleEvent
            val verticalOffset = it.third.first

            if (verticalOffset >= maxHeight) {
                return@forEach
            }

            // Day index to (row, column) with 7 columns; e.g. 9 → row 1, column 2.
            val startDayPosition = intArrayOf(start / 7, start % 7)
            val endDayPosition = intArrayOf(end / 7, end % 7)

            if (startDayPosition[0] == endDayPosition[0]) {
                // 事件在同一行，只绘制一次
                val row = startDayPosition[0]
                val startCol = startDayPosition[1]
                val endCol = endDayPosition[1]
                val itemTop = itemHeight + row * cellHeight +
                        verticalOffset * eventRowHeight
                val itemLeft = startCol * cellWidth
                // endCol + 1 makes the bar cover the end day's column too.
                val itemRight = (endCol + 1) * cellWidth
                val itemBottom = itemTop + eventRowHeight

                tempRect.set(itemLeft, itemTop, itemRight, itemBottom)
                tempRect.inset(eventInset, eventInset)
                setEventBackgroundPaint(event.systemEvent)
                tempRectF.set(tempRect)
                canvas.drawRoundRect(tempRectF, 5f, 5f, paint)

                // 绘制日程名字
                setEventTextPaint(event.systemEvent)
                val text = "${event.iTitle}"
                val textX = tempRect.left + eventInset
                // The baseline is centred with ascent and descent here, while drawOverlay uses top
                // and bottom.
                val textY = (itemTop + itemBottom) / 2f +
                        paint.fontMetrics.run { (descent - ascent) / 2 - descent }

                tempRect.right -= eventInset
                canvas.save()
                canvas.clipRect(tempRect)
                canvas.drawText(text, textX.toFloat(), textY, paint)
                canvas.restore()
            } else {
                // 事件跨越多行，逐行绘制
                for (row in startDayPosition[0]..endDayPosition[0]) {
                    val startCol = if (row == startDayPosition[0]) startDayPosition[1] else 0
                    val endCol = if (row == endDayPosition[0]) endDayPosition[1] else 6
                    val itemTop = itemHeight + row * cellHeight +
                            verticalOffset * eventRowHeight
                    val itemLeft = startCol * cellWidth
                    val itemRight = (endCol + 1) * cellWidth
                    val itemBottom = itemTop + eventRowHeight

                    tempRect.set(itemLeft, itemTop, itemRight, itemBottom)
                    tempRect.inset(eventInset, eventInset)

                    // 绘制事件背景
                    setEventBackgroundPaint(event.systemEvent)
                    tempRectF.set(tempRect)
                    canvas.drawRoundRect(tempRectF, 5f, 5f, paint)

                    // 绘制事件名
                    setEventTextPaint(event.systemEvent)
                    val text = "${event.iTitle}"
                    val textX = tempRect.left + eventInset
                    val textY = (itemTop + itemBottom) / 2f +
                            paint.fontMetrics.run { (descent - ascent) / 2 - descent }

                    tempRect.right -= eventInset
                    canvas.save()
                    canvas.clipRect(tempRect)
                    canvas.drawText(text, textX.toFloat(), textY, paint)
                    canvas.restore()
                }
            }
        }

        // Any -1 means no drag is in progress, so no highlight is drawn.
        if (selectionStartCol == -1 || selectionEndCol == -1 || selectionStartRow == -1 || selectionEndRow == -1) {
            return
        } else {
            // Each highlight rectangle is passed to this action to be drawn.
            val drawScheduleRect = NewScheduleDrawAction(this, canvas)
            //绘制跨行选择块
            if (abs(selectionStartRow - selectionEndRow) > 0) {
                var startDayIndex: Int
                var endDayIndex: Int
                var startRowIndex: Int
                var endRowIndex: Int

                // Puts the upper row first. The columns are swapped along with the rows, because
                // the upper row holds the earlier day.
                if (selectionEndRow > selectionStartRow) {
                    startRowIndex = selectionStartRow
                    endRowIndex = selectionEndRow
                    startDayIndex = selectionStartCol
                    endDayIndex = selectionEndCol
                } else {
                    startRowIndex = selectionEndRow
                    endRowIndex = selectionStartRow
                    startDayIndex = selectionEndCol
                    endDayIndex = selectionStartCol
                }

                for (rowIndex in startRowIndex..endRowIndex) {
                    val rect = Rect()
                    when (rowIndex) {
                        // The start and end rows always differ in this branch, so each row falls
                        // into exactly one case.
                        startRowIndex -> {
                            rect.set(
                                cellWidth * startDayIndex, rowIndex * cellHeight + itemHeight,
                                7 * cellWidth, (rowIndex + 1) * cellHeight
                            )
                        }
                        endRowIndex -> {
                            rect.set(
                                0, rowIndex * cellHeight + itemHeight,
                                (endDayIndex + 1) * cellWidth, (rowIndex + 1) * cellHeight
                            )
                        }
                        else -> {
                            rect.set(
                                0, rowIndex * cellHeight + itemHeight,
                                7 * cellWidth, (rowIndex + 1) * cellHeight
                            )
                        }
                    }
                    drawScheduleRect.invoke(rect)
                }
            } else {
                //同行
                val row = selectionStartRow
                // On a single row the drag may go either way, so min and max order the columns.
                val startIndex = min(selectionStartCol, selectionEndCol)
                val endIndex = max(selectionStartCol, selectionEndCol)
                val startLeft = cellWidth * startIndex
                val endRight = cellWidth * (endIndex + 1)
                // The highlight covers the cells below their date headers.
                val top = itemHeight + cellHeight * row
                val bottom = cellHeight * (row + 1)
                val rect = Rect(startLeft, top, endRight, bottom)
                drawScheduleRect.invoke(rect)
            }
        }
    }

    /**
     * Taps inside a cell's date header go to the base class, and taps below it go to event
     * hit-testing.
     */
    override fun onTapAt(x: Float, y: Float) {
        runCatching {
            val rowY = y % cellHeight
            if (rowY > itemHeight) {
                dispatchEventClick(x, y)
            } else {
                super.onTapAt(x, y)
            }
        }
    }

    /**
     * Rebuilds eventSpans and each day's lists from allItems. Drawing and tapping read these, and
     * an exception leaves the rebuild unfinished.
     */
    override fun onReleaseResources() {
        runCatching {
            eventSpans.clear()
            val list = allItems

            // 保证月历开始的时间
            val gridStartCal = Calendar.getInstance().also {
                // The week start is set before the offset below is computed, because that offset
                // is measured from it.
                it.firstDayOfWeek = calendarConfig.firstDayOfWeek
                it.set(year, month, 1, 0, 0, 0)
                it.set(Calendar.MILLISECOND, 0)
            }
            // Days between the grid's first column and the 1st; e.g. the 1st on Wednesday (4) with
            // Monday (2) first gives (4 + 7 − 2) % 7 = 2, so the grid starts two days earlier.
            val daysOfMonthBegin =
                (gridStartCal.get(Calendar.DAY_OF_WEEK) + 7 - gridStartCal.firstDayOfWeek) % 7
            if (daysOfMonthBegin > 0) {
                gridStartCal.add(Calendar.DAY_OF_MONTH, -daysOfMonthBegin)
            }

            // Span start and end indices are cell indices counted from gridStartCal across
            // cellCount cells.
            val events = CalendarDataLoader.loadEvents(
                list, gridStartCal.timeInMillis, cellCount
            )
            eventSpans.addAll(events)

            // This works only because dayItems are indexed in the same grid order as the span day
            // indices.
            for ((index, dayItem) in dayItems.withIndex()) {
                val allData = mutableListOf<CalendarItem>().also {
                    it.addAll(dayItem.events)
                    it.addAll(dayItem.task)
                }
                dayItem.allData = allData
                dayItem.singleDaySortData = CalendarDataLoader.sortSingleDay(allData)
                // Slots held by spans covering this day; drawOverlay skips them and
                // dispatchEventClick resolves them through eventSpans.
                val invalidSpaceInfo = eventSpans.filter { it.first <= index && it.second >= index }
                    .map { it.third.first }
                dayItem.invalidSpaceIndex = invalidSpaceInfo
            }
        }
    }

    /**
     * While isDragStart is true the selection cells are stored for onDraw. On the other call the
     * stored range is reported and the selection is cleared.
     */
    override fun handleDragEvent(
        startCol: Int, startRow: Int,
        endCol: Int, endRow: Int, isDragStart: Boolean
    ) {
        if (isDragStart) {
            selectionStartCol = startCol
            selectionEndCol = endCol
            selectionStartRow = startRow
            selectionEndRow = endRow
        } else {
            runCatching {
                // Each cell index is row * 7 + column, and its day's timeInMills marks one end of
                // the range.
                val startTime = dayItems[selectionStartRow * 7 + selectionStartCol].timeInMills
                val endTime = dayItems[selectionEndRow * 7 + selectionEndCol].timeInMills
                val min = min(startTime, endTime)
                // The later day is extended by one day minus 1 ms, so the reported range takes in
                // that whole day from its start time.
                val max = max(startTime, endTime) + DateUtils.DAY_IN_MILLIS - 1
                calendarConfig.cellLongPressListener?.onRangeSelected(min, max)
            }

            // The selection is reset even when reporting failed, so a stale highlight never stays
            // on screen.
            selectionStartCol = -1
            selectionEndCol = -1
            selectionStartRow = -1
            selectionEndRow = -1
        }
        // Redraws so the highlight follows the drag or disappears.
        postInvalidate()
    }

    override fun setCalendarDateTextPaint(isSelected: Boolean, isToday: Boolean) {
        super.setCalendarDateTextPaint(isSelected, isToday)
        // Date text is sized to 85% of titleHeight, replacing the size set by the base class.
        paint.textSize = calendarConfig.titleHeight.toFloat() * 0.85f
    }

    override fun setUp(left: Int, top: Int, right: Int, bottom: Int, config: CalendarConfig) {
        super.setUp(left, top, right, bottom, config)
        // Touch is switched on after the base setup so taps and drags reach this view.
        setTouchEnabled(true)
    }
}
