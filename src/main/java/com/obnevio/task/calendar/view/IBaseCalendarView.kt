/*
 * Measures and divides the view into equal cells and maps touch coordinates back to cells. `setUp`
 * stores the config, date and row count, then recomputes cell sizes; `onSizeChanged` recomputes
 * them once the real size is known. `onMeasure` uses the config's row height when the height is
 * not fixed. Touches go through a GestureDetector until a long press starts a drag; after that,
 * `onTouchEvent` handles moves and the lift itself. Every set*Paint call overwrites the one shared
 * paint, so it must come right before the drawing it styles.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import app.calendar.listeners.DayItemSelectionListener
import com.evernote.database.dao.DimensionUtil.Companion.dpToPx
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.DayItem

/**
 * Base of the calendar grids (month, week, pickers): a grid of 7 columns and [rowCount] rows of
 * day cells showing [dayItems], one shared [paint] that the set*Paint calls prepare from the
 * [calendarConfig] colours and sizes, and the touch handling that turns taps, long presses and
 * long-press drags into [onTapAt], [onCellLongPress] and [handleDragEvent].
 */
open class IBaseCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LifecycleView(context, attrs, defStyleAttr) {

    /**
     * Replaced by `setUp`; measuring, cell sizing and every paint setter read it.
     */
    var calendarConfig: CalendarConfig = CalendarConfig()

    val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The same paint as [paint]. */
    val calendarPaint: Paint
        get() = paint

    /**
     * Set by `updateCellSize`; while 0, `columnAt` and `rowAt` return -1, so touches hit no cell.
     */
    var cellWidth = 0
    var cellHeight = 0
    /** Height of the date part at the top of a cell. */
    var itemHeight = 0
    /**
     * Measuring treats 0 rows as one row.
     */
    var rowCount = 0

    /**
     * Indexed row * 7 + column by `onTapAt`, so items are in row-major order from the top-left
     * cell.
     */
    var dayItems: List<DayItem> = emptyList()

    var year = 0
    var month = 0
    var day = 0

    /** Small gap between a cell's border and its text. */
    val textPadding: Float = dpToPx(context, 2).toFloat()

    /**
     * Read from the config on each access, so it follows the latest `setUp`.
     */
    val dayCellCornerRadius: Float
        get() = calendarConfig.dayCellCornerRadius

    /**
     * Off until `setTouchEnabled(true)` or a click listener is set; while off, events get the
     * default View handling.
     */
    private var touchEnabled = false
    private var cellClickListener: DayItemSelectionListener? = null
    /**
     * Set by a long press and cleared on lift or cancel; while true, moves bypass the gesture
     * detector.
     */
    private var dragging = false
    private var dragStartCol = -1
    private var dragStartRow = -1

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown keeps the detector receiving the gesture, so it can report
        // the tap or long press.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onTapAt(e.x, e.y)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val col = columnAt(e.x)
            val row = rowAt(e.y)
            // A long press outside the grid starts no drag.
            if (col < 0 || row < 0) return
            onCellLongPress(col, row)
            dragging = true
            dragStartCol = col
            dragStartRow = row
            // The first drag callback has the same start and end cell.
            handleDragEvent(col, row, col, row, true)
        }
    })

    /** Lays the grid out for [year]/[month]/[day] with [rows] rows and [config]'s look. */
    open fun setUp(year: Int, month: Int, day: Int, rows: Int, config: CalendarConfig) {
        this.calendarConfig = config
        this.year = year
        this.month = month
        this.day = day
        this.rowCount = rows
        // Before the first layout width and height are 0, so cells stay 0-sized until
        // `onSizeChanged`.
        updateCellSize(width, height)
        // A new row count can change the measured height.
        requestLayout()
        invalidate()
    }

    /** Reloads the cells' data; by default through [initData]. */
    open fun onDataChanged() {
        initData()
    }

    open fun initData() {}

    /** Called when the cells' data changed, to drop what was derived from the old data. */
    open fun onReleaseResources() {}

    /** Draws what spans cells (grid lines, events); the cells are drawn by subclasses. */
    open fun drawContent(canvas: Canvas) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawContent(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // The config's row height when positive, else 48dp.
        val rowHeight = if (calendarConfig.rowHeight > 0) calendarConfig.rowHeight else dpToPx(context, 48)
        val height = if (heightMode == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            // For example, 6 rows of 48dp give 288dp; 0 rows still give one row.
            rowHeight * rowCount.coerceAtLeast(1)
        }
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateCellSize(w, h)
    }

    private fun updateCellSize(w: Int, h: Int) {
        // Integer division: 1080 px gives 154 per column, and taps in the 2 px left over at the
        // right map to column 7, which is rejected.
        cellWidth = w / 7
        cellHeight = if (rowCount > 0) h / rowCount else h
        // The config's date height is used only when it fits in the cell (1..cellHeight);
        // otherwise the whole cell is the date part.
        itemHeight = if (calendarConfig.dayCellHeight in 1..cellHeight) calendarConfig.dayCellHeight else cellHeight
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setOnCellClickListener(listener: DayItemSelectionListener?) {
        cellClickListener = listener
        // Setting any listener, null included, also turns touch on.
        touchEnabled = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) return super.onTouchEvent(event)
        // Only move, lift and cancel are handled here during a drag; other actions still reach the
        // detector.
        if (dragging) {
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    val col = columnAt(event.x)
                    val row = rowAt(event.y)
                    // Moves outside the grid are dropped, so the last end sent inside it stands.
                    if (col >= 0 && row >= 0) handleDragEvent(dragStartCol, dragStartRow, col, row, true)
                    return true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragging = false
                    // The end cell can be -1 when the finger lifts outside the grid.
                    handleDragEvent(dragStartCol, dragStartRow, columnAt(event.x), rowAt(event.y), false)
                    return true
                }
            }
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    private fun columnAt(x: Float): Int = if (cellWidth <= 0) -1 else (x.toInt() / cellWidth).takeIf { it in 0..6 } ?: -1

    private fun rowAt(y: Float): Int = if (cellHeight <= 0) -1 else (y.toInt() / cellHeight).takeIf { it in 0 until rowCount } ?: -1

    /** Selects the day under ([x], [y]) and tells the click listener. */
    open fun onTapAt(x: Float, y: Float) {
        val col = columnAt(x)
        val row = rowAt(y)
        if (col < 0 || row < 0) return
        // A cell past the end of `dayItems` ignores the tap.
        val item = dayItems.getOrNull(row * 7 + col) ?: return
        setSelectedDate(item.year, item.month, item.day)
        cellClickListener?.onDaySelected(item, true)
    }

    open fun onCellLongPress(column: Int, row: Int) {}

    /** A long-press drag over cells; [isDragStart] is false once the finger is lifted. */
    open fun handleDragEvent(startCol: Int, startRow: Int, endCol: Int, endRow: Int, isDragStart: Boolean) {}

    /** Marks the shown day [year]/[month]/[day] as the selected one. */
    fun setSelectedDate(year: Int, month: Int, day: Int) {
        // A day not among the shown items is not selected, but the view still redraws.
        dayItems.firstOrNull { it.year == year && it.month == month && it.day == day }?.let {
            CalendarDateHelper.setSelectedItem(it)
        }
        // postInvalidate lets this be called off the UI thread.
        postInvalidate()
    }

    fun resetPaint() {
        // reset clears the typeface and alignment too, so they are set again.
        paint.reset()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        calendarConfig.typeface?.let { paint.typeface = it }
    }

    private fun fill(color: Int) {
        paint.style = Paint.Style.FILL
        paint.color = color
    }

    private fun text(color: Int, size: Float) {
        paint.style = Paint.Style.FILL
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        // A size of 0 or less keeps the current text size.
        if (size > 0f) paint.textSize = size
    }

    /** Date number: today's colour, the month's colour when [isSelected], else the other-month colour. */
    open fun setCalendarDateTextPaint(isSelected: Boolean, isToday: Boolean) {
        val color = when {
            // Today's colour takes precedence over the selected colour.
            isToday -> calendarConfig.todayTextColor
            isSelected -> calendarConfig.dateTextColor
            else -> calendarConfig.otherMonthTextColor
        }
        text(color, calendarConfig.dateTextSize)
    }

    /**
     * The lunar line, festival, holiday, workday, count, event, task and week-bar texts all use
     * the week text size.
     */
    fun setCalendarLunarDateTextPaint(isCurrentMonth: Boolean) =
        text(if (isCurrentMonth) calendarConfig.lunarTextColor else calendarConfig.otherMonthTextColor, calendarConfig.weekTextSize)

    fun setFestivalTextPaint() = text(calendarConfig.festivalTextColor, calendarConfig.weekTextSize)

    fun setHolidayTextPaint() = text(calendarConfig.holidayTextColor, calendarConfig.weekTextSize)

    fun setWorkdayTextPaint() = text(calendarConfig.workdayTextColor, calendarConfig.weekTextSize)

    fun setHolidayBackgroundPaint() = fill(calendarConfig.holidayBackgroundColor)

    fun setWorkdayBackgroundPaint() = fill(calendarConfig.workdayBackgroundColor)

    fun setCellBackgroundPaint() = fill(calendarConfig.selectedBackgroundColor)

    fun setLongPressBackgroundPaint() = fill(calendarConfig.longPressBackgroundColor)

    fun setLongPressTextPaint(size: Float) = text(calendarConfig.longPressTextColor, size)

    fun setDotPaint() = fill(calendarConfig.dotColor)

    fun setCountPaint() = text(calendarConfig.dateTextColor, calendarConfig.weekTextSize)

    fun setCellLinePaint() {
        // A 1-pixel outline in the cell-line colour.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        paint.color = calendarConfig.cellLineColor
    }

    fun setEventTextPaint(isSystemEvent: Boolean) =
        text(if (isSystemEvent) calendarConfig.systemEventTextColor else calendarConfig.eventTextColor, calendarConfig.weekTextSize)

    fun setEventBackgroundPaint(isSystemEvent: Boolean) =
        fill(if (isSystemEvent) calendarConfig.systemEventBackgroundColor else calendarConfig.eventBackgroundColor)

    fun setTaskTextPaint(isFinished: Boolean) =
        text(if (isFinished) calendarConfig.taskFinishTextColor else calendarConfig.taskTextColor, calendarConfig.weekTextSize)

    fun setTaskBackgroundPaint(isFinished: Boolean) =
        fill(if (isFinished) calendarConfig.taskFinishBackgroundColor else calendarConfig.taskBackgroundColor)

    fun setWeekBarTextPaint(isWeekend: Boolean) =
        text(if (isWeekend) calendarConfig.weekendTextColor else calendarConfig.weekdayTextColor, calendarConfig.weekTextSize)
}
