/*
 * Draws a scrollable grid of one or more day columns and turns touches into EventMessages for its
 * host. Event blocks come from EventLoader already positioned in pixels. refreshEvents asks for
 * the visible day range, stores the result and redraws, and it drops results that arrive after the
 * page has moved. Vertical position lives in scrollOffset, which the gesture detector, the
 * OverScroller and computeScroll all clamp to 0..maxScroll. The host drives the page through
 * setSelected and the pause, loading and destroy switches. The view never changes its own page: a
 * sideways fling only sends a select message.
 */
package com.obnevio.task.calendar.day.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.OverScroller
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import app.broadcast.dpToPx
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.day.processor.Event
import com.obnevio.task.calendar.day.processor.EventLoader
import com.obnevio.task.calendar.day.processor.EventMessage
import com.obnevio.task.calendar.day.processor.EventMessageListener
import com.obnevio.task.calendar.view.LifecycleView
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Told the x position of the first day column, so a header above can line its columns up.
 */
interface OnDayIndexChangedListener {
    /**
     * Receives a pixel x offset; this view always passes the gutter width, where the first day
     * column begins.
     */
    fun onDayIndexChanged(el: Int)
}

/**
 * The body of the day and week screens: a column per day under a strip of all-day items, hours
 * down the left, the day's events as blocks at their times. It scrolls vertically; a sideways
 * swipe moves by one page. Taps, long presses and page moves go out as [EventMessage]s.
 */
@SuppressLint("ViewConstructor")
class DayOrWeekView(
    context: Context,
    @Suppress("unused") private val viewSwitcher: ViewSwitcher,
    private val daysPerView: Int,
    private val listener: EventMessageListener,
    private val dayIndexListener: OnDayIndexChangedListener
) : LifecycleView(context) {

    /**
     * One hour is 56dp tall, so the full day is 24 × 56 = 1344dp of scrollable content.
     */
    private val hourHeight = context.dpToPx(56).toFloat()
    private val gutterWidth = context.dpToPx(48).toFloat()
    private val allDayItemHeight = context.dpToPx(22).toFloat()
    private val gap = context.dpToPx(2).toFloat()
    /**
     * The strip shows at most two rows of all-day items. Items in higher rows are neither drawn
     * nor tappable, but they still count toward the week header totals.
     */
    private val maxAllDayRows = 2

    private val linePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.calendar_week_bar_weekday_text_color)
        alpha = 40
        strokeWidth = 1f
    }
    private val hourTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.calendar_week_bar_weekday_text_color)
        textSize = context.dpToPx(10).toFloat()
        textAlign = Paint.Align.RIGHT
    }
    private val eventPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val eventTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = context.dpToPx(11).toFloat()
    }
    private val eventColor = ContextCompat.getColor(context, R.color.green_primary)
    private val rect = RectF()

    /** Time the page is selected at (its day is visible). */
    var currentTimeMillis: Long = System.currentTimeMillis()
        private set

    /** Day number of the first visible column. */
    private var firstDay = CalendarDateHelper.toDayNumber(currentTimeMillis)

    private var events: List<Event> = emptyList()
    private var refreshPaused = false
    private var loadingEnabled = true
    private var destroyed = false

    private var scrollOffset = 0f
    private val scroller = OverScroller(context)

    /**
     * Takes the highest row used (column + 1) and caps it at two. Example: all-day columns 0, 1
     * and 2 give 3 rows, capped to 2, so the height is 2 × (22dp + 2dp) = 48dp. With no all-day
     * items the strip has zero height.
     */
    private val allDayAreaHeight: Float
        get() {
            val rows = events.filter { it.isAllDayItem() }.maxOfOrNull { it.column + 1 } ?: 0
            return if (rows == 0) 0f else min(rows, maxAllDayRows) * (allDayItemHeight + gap)
        }

    /**
     * Example: width 1080px with a 144px gutter and 7 days gives 936 / 7 ≈ 133.7px per column. It
     * is 0 before layout.
     */
    private val cellWidth: Float
        get() = max(0f, (width - gutterWidth) / daysPerView)

    /**
     * Content height minus the space below the strip. When everything fits, this is 0 and
     * scrolling is locked.
     */
    private val maxScroll: Float
        get() = max(0f, 24 * hourHeight - (height - allDayAreaHeight))

    /** Start (local midnight) of the first visible day. */
    val visibleDayMillis: Long
        get() = CalendarDateHelper.dayIndexToMillis(firstDay)

    /** Vertical scroll position in pixels. */
    val currentPosition: Int
        get() = scrollOffset.toInt()

    /**
     * Every gesture reads and writes the shared scrollOffset, so the scroller and these handlers
     * must clamp to the same 0..maxScroll range.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Stops a running fling as soon as a finger lands. Returning true is needed for the
            // detector to report the rest of the gesture.
            scroller.forceFinished(true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Only drags that are mostly vertical scroll; a sideways drag does nothing until it
            // ends in a fling.
            if (abs(distanceY) >= abs(distanceX)) {
                scrollOffset = (scrollOffset + distanceY).coerceIn(0f, maxScroll)
                invalidate()
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A fling counts as sideways only when its horizontal speed exceeds 800px/s and is
            // more than 1.5 times the vertical speed. Example: vx = -1200 and vy = 600 passes and
            // moves forward one page.
            if (abs(velocityX) > abs(velocityY) * 1.5f && abs(velocityX) > 800f) {
                // A sideways swipe moves one page forward (to the left) or back.
                val days = if (velocityX < 0) daysPerView else -daysPerView
                sendSelect(currentTimeMillis + days * DAY_MILLIS)
            } else {
                // The velocity is negated because scrollOffset grows as content moves up.
                // computeScroll then applies the scroller's positions frame by frame.
                scroller.fling(0, scrollOffset.toInt(), 0, -velocityY.toInt(), 0, 0, 0, maxScroll.toInt())
                postInvalidateOnAnimation()
            }
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A tap on a block opens it. A tap on empty grid proposes a new one-hour item at that
            // slot. A tap in the gutter or on empty strip space does nothing.
            val event = eventAt(e.x, e.y)
            if (event != null) {
                listener.onEventMessage(messageFor(event, EVENT_CLICK_EVENT))
            } else {
                slotAt(e.x, e.y)?.let { listener.onEventMessage(createMessage(it, EVENT_CREATE_SCHEDULE)) }
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // A long press on an existing block is ignored; only empty slots send a long-press
            // message.
            if (eventAt(e.x, e.y) == null) {
                slotAt(e.x, e.y)?.let { listener.onEventMessage(createMessage(it, EVENT_LONG_PRESS)) }
            }
        }
    })

    /**
     * scrollOffset is set here before any height is known, so it is not clamped until the next
     * scroll or fling.
     */
    init {
        // Opens at the working morning.
        scrollOffset = 8 * hourHeight
    }

    /**
     * For week pages, the first column snaps to the Monday of the week containing time; other page
     * sizes start on the selected day itself.
     */
    fun setSelected(time: Long, animate: Boolean, ignoreOnTimeChanged: Boolean, reload: Boolean) {
        currentTimeMillis = time
        val day = CalendarDateHelper.toDayNumber(time)
        firstDay = if (daysPerView == 7) weekStartDay(time) else day
        dayIndexListener.onDayIndexChanged(gutterWidth.toInt())
        // reload forces a fetch even while refresh is paused.
        if (!refreshPaused || reload) {
            refreshEvents()
        }
        invalidate()
    }

    /** < 0 when [time] lies before the visible days, > 0 after them, 0 on them. */
    fun compareToVisibleDay(time: Long): Int {
        // Example: with firstDay 100 and 7 days per view, days 100..106 give 0, day 99 gives -1
        // and day 107 gives 1.
        val day = CalendarDateHelper.toDayNumber(time)
        return when {
            day < firstDay -> -1
            day >= firstDay + daysPerView -> 1
            else -> 0
        }
    }

    /**
     * Resuming always reloads, so changes made while paused are picked up.
     */
    fun resumeRefresh() {
        refreshPaused = false
        refreshEvents()
    }

    fun pauseRefresh() {
        refreshPaused = true
    }

    /**
     * Turning loading back on reloads at once unless refresh is paused.
     */
    fun setLoadingEnabled(enabled: Boolean) {
        loadingEnabled = enabled
        if (enabled && !refreshPaused) refreshEvents()
    }

    /**
     * Destroyed or loading-disabled views return without requesting anything.
     */
    fun refreshEvents() {
        if (destroyed || !loadingEnabled) return
        val start = visibleDayMillis
        // The range ends one millisecond before the day after the last column, so the last visible
        // day is included whole.
        val end = CalendarDateHelper.dayIndexToMillis(firstDay + daysPerView) - 1
        // Before layout the width is 0, so it estimates the column from the screen width divided
        // by the day count, without subtracting the gutter.
        val columnWidth = if (width > 0) cellWidth else context.resources.displayMetrics.widthPixels / daysPerView.toFloat()
        EventLoader.loadEvents(
            lifecycle, start, end, 0f, gutterWidth, columnWidth, hourHeight,
            columnWidth, allDayItemHeight, maxAllDayRows, daysPerView == 1, gap
        ) { loadedStart, list ->
            if (loadedStart != visibleDayMillis) return@loadEvents
            // Copies the list so that later changes by the loader do not alter what is drawn.
            events = ArrayList(list)
            if (daysPerView == 7) {
                // The week header shows how many all-day items each day has.
                val counts = IntArray(7)
                // Each all-day item adds one to every visible day it covers. Example: an item on
                // days 98..102 with firstDay 100 adds to counts[0], counts[1] and counts[2].
                events.filter { it.isAllDayItem() }.forEach { e ->
                    for (d in max(e.startDay, firstDay)..min(e.endDay, firstDay + 6)) counts[d - firstDay]++
                }
                // The counts array rides in obj of the message.
                listener.onEventMessage(EventMessage(eventType = EVENT_DRAG_REFRESH_COUNTS).also { it.obj = counts })
            }
            invalidate()
        }
    }

    /**
     * Halts a running fling so no further scroll frames are requested.
     */
    fun onPause() {
        scroller.forceFinished(true)
    }

    /**
     * After this, refreshEvents returns immediately and nothing is drawn.
     */
    fun onDestroy() {
        destroyed = true
        events = emptyList()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Block positions depend on the column width, so only a width change needs a reload;
        // height changes only affect maxScroll.
        if (w != oldw) {
            dayIndexListener.onDayIndexChanged(gutterWidth.toInt())
            refreshEvents()
        }
    }

    /**
     * If the detector does not consume the event, it falls through to the default View handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)

    override fun computeScroll() {
        // Called while the fling runs; clamping guards against maxScroll having shrunk mid-fling.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.currY.toFloat().coerceIn(0f, maxScroll)
            postInvalidateOnAnimation()
        }
    }

    /**
     * The strip is drawn in view coordinates. The grid and timed blocks are then clipped below the
     * strip and shifted by the scroll, so their stored tops are content positions from midnight.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = allDayAreaHeight
        // all-day strip
        for (e in events) {
            if (!e.isAllDayItem() || e.column >= maxAllDayRows) continue
            // rect is a shared field that drawItem reads, so it must be set just before each call.
            rect.set(e.left + gap, e.top, e.right - gap, e.bottom)
            drawItem(canvas, e)
        }
        canvas.save()
        canvas.clipRect(0f, top, width.toFloat(), height.toFloat())
        canvas.translate(0f, top - scrollOffset)
        // hour lines and labels
        for (hour in 0..24) {
            val y = hour * hourHeight
            canvas.drawLine(gutterWidth, y, width.toFloat(), y, linePaint)
            if (hour in 1..23) {
                canvas.drawText(String.format("%02d:00", hour), gutterWidth - gap * 2, y + hourTextPaint.textSize / 3, hourTextPaint)
            }
        }
        // daysPerView + 1 lines give both outer edges of the columns.
        for (d in 0..daysPerView) {
            val x = gutterWidth + d * cellWidth
            canvas.drawLine(x, 0f, x, 24 * hourHeight, linePaint)
        }
        // timed events
        for (e in events) {
            if (e.isAllDayItem()) continue
            rect.set(e.left + gap, e.top, e.right - gap, e.bottom)
            drawItem(canvas, e)
        }
        canvas.restore()
    }

    private fun drawItem(canvas: Canvas, e: Event) {
        eventPaint.color = eventColor
        // Finished items are drawn at about 43% opacity.
        eventPaint.alpha = if (e.hasFinished) 110 else 255
        canvas.drawRoundRect(rect, gap * 2, gap * 2, eventPaint)
        val title = e.title ?: return
        val available = rect.width() - gap * 4
        if (available <= 0f) return
        // The title is cut with an ellipsis to fit inside two gaps of padding on each side. Blocks
        // too narrow for any text show only the fill.
        val text = TextUtils.ellipsize(title, android.text.TextPaint(eventTextPaint), available, TextUtils.TruncateAt.END)
        canvas.drawText(text, 0, text.length, rect.left + gap * 2, rect.top + eventTextPaint.textSize + gap, eventTextPaint)
    }

    /**
     * Items longer than a full day go to the strip even when they are timed. Example: a 25-hour
     * meeting is shown there, while one of exactly 24 hours stays in the grid.
     */
    private fun Event.isAllDayItem(): Boolean = allDay || endMillis - startMillis > DAY_MILLIS

    private fun eventAt(x: Float, y: Float): Event? {
        val top = allDayAreaHeight
        return if (y < top) {
            // lastOrNull picks the item drawn last, which is the one on top where blocks overlap.
            events.lastOrNull { it.isAllDayItem() && x >= it.left && x <= it.right && y >= it.top && y <= it.bottom }
        } else {
            // Converts the touch to content coordinates to match the block tops used in onDraw.
            val contentY = y - top + scrollOffset
            events.lastOrNull { !it.isAllDayItem() && x >= it.left && x <= it.right && contentY >= it.top && contentY <= it.bottom }
        }
    }

    /** Start of the hour slot under the point, or null outside the day columns. */
    private fun slotAt(x: Float, y: Float): Long? {
        // Example: with hourHeight 168px, no strip, scrollOffset 1344 and a tap at y = 300, (300 +
        // 1344) / 168 ≈ 9.8, which gives 09:00 of the tapped column's day.
        val top = allDayAreaHeight
        if (x < gutterWidth || y < top || cellWidth <= 0f) return null
        val dayIndex = ((x - gutterWidth) / cellWidth).toInt().coerceIn(0, daysPerView - 1)
        val hour = ((y - top + scrollOffset) / hourHeight).toInt().coerceIn(0, 23)
        return CalendarDateHelper.dayIndexToMillis(firstDay + dayIndex) + hour * HOUR_MILLIS
    }

    /**
     * selectedTimeMillis carries the page's selected time, not the block's own start.
     */
    private fun messageFor(e: Event, type: Long) = EventMessage(
        eventType = type,
        id = e.id,
        guid = e.guid,
        isFinished = e.hasFinished,
        selectedTimeMillis = currentTimeMillis,
        startTimeMillis = e.startMillis,
        endTimeMillis = e.endMillis,
        isAllDay = e.allDay,
        eventNatureType = e.eventNatureType
    )

    /**
     * A new item always proposes a one-hour span starting at the slot.
     */
    private fun createMessage(start: Long, type: Long) = EventMessage(
        eventType = type,
        selectedTimeMillis = start,
        startTimeMillis = start,
        endTimeMillis = start + HOUR_MILLIS
    )

    /**
     * Only asks the host to select the new time. The view itself moves when the host calls
     * setSelected.
     */
    private fun sendSelect(time: Long) {
        listener.onEventMessage(EventMessage(eventType = EVENT_CLICK_CALENDAR, selectedTimeMillis = time, extraLong = EXTRA_SELECT))
    }

    /**
     * Uses the default time zone with weeks starting Monday. Example: on a Sunday DAY_OF_WEEK is
     * 1, 1 - 2 = -1, which becomes 6, so the result is six days back.
     */
    private fun weekStartDay(time: Long): Int {
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.timeInMillis = time
        var offset = cal.get(Calendar.DAY_OF_WEEK) - cal.firstDayOfWeek
        if (offset < 0) offset += 7
        return CalendarDateHelper.toDayNumber(time) - offset
    }

    /**
     * Fixed durations in milliseconds, plus the message type codes this view sends.
     */
    private companion object {
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
        const val HOUR_MILLIS = 60 * 60 * 1000L

        // Message types the day/week screen handles (see DayOrWeekFragment).
        const val EVENT_CLICK_EVENT = 0x2L
        const val EVENT_CLICK_CALENDAR = 0x20L
        const val EVENT_CREATE_SCHEDULE = 0x40L
        const val EVENT_LONG_PRESS = 0x41L
        const val EVENT_DRAG_REFRESH_COUNTS = 0x800L
        const val EXTRA_SELECT = 0x1L
    }
}
