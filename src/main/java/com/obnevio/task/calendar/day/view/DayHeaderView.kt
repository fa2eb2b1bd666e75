/*
 * Draws a one-row week header for the day and week calendar: weekday labels, a separator line or
 * grid, and for each of seven cells the day number or a today icon, a holiday, festival, term or
 * lunar label, a rest or work badge, and either an all-day event count in multi-day mode or an
 * event dot in single-day mode. setSelected sets the week that onDraw lays out column by column:
 * it moves the selection back to the start of its week and sets weekStartIndex, dayOfMonth and
 * daysInMonth. onMeasure derives cellWidth and cellHeight from the measured width. onTouchEvent
 * turns taps and horizontal swipes into times for the HeaderTimeListener, which it calls only in
 * single-day mode.
 */
package com.obnevio.task.calendar.day.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import app.broadcast.dpToPx
import com.evernote.client.tracker.Tracker
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.DisplayUtil
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.day.processor.EventLoader
import com.obnevio.task.calendar.helper.LunarCalendarHelper
import com.obnevio.task.calendar.view.CalendarConfig
import com.obnevio.task.calendar.view.LifecycleView
import com.obnevio.task.util.HolidayCalendar
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Colors and sizes are read once from a CalendarConfig parsed from attrs; the dates shown stay at
 * their defaults until setSelected runs.
 */
@SuppressLint("ViewConstructor")
class DayHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LifecycleView(context, attrs, defStyle) {

    /**
     * Height of the weekday label band, taken from style.rowHeight; the date cells start below it.
     */
    private var headerHeight = 0f
    /**
     * Starts as style.dayCellHeight, but onMeasure overwrites it with cellWidth, or with 0.6 of it
     * on tablets.
     */
    private var cellHeight = 0f
    /**
     * Zero until onMeasure runs; column positions, hit testing and grid lines all scale by it.
     */
    private var cellWidth = 0f
    /**
     * Set to 2 in init, which equals Calendar.MONDAY, so the Monday branches of the weekend checks
     * in onDraw are the ones that match.
     */
    private var firstDayOfWeek = 0
    private var viewWidth = 0
    /**
     * Day index of the first column, set by setSelected; column i shows day index weekStartIndex +
     * i.
     */
    private var weekStartIndex = 0
    /**
     * Pixel gap between cells, counted daysPerWeek + 1 times in the width calculation in
     * onMeasure.
     */
    private var gridGap = 1

    // 绘制参数（x坐标为第一个格子的起点，y坐标为绘制起点）
    private var gridStartX = 0f
    /**
     * Space kept free at the right edge when computing cell width and line ends.
     */
    private var marginRight = 0f
    private var dateTextSize = 36f
    private var lunarTextSize = 48f
    private var weekdayTextSize = 48f
    private var badgeRadius = 0f
    private var badgeTextSize = 0f
    private var dateTextColor = 0
    private var badgeTextColor = 0
    private var workBadgeColor = 0
    private var restBadgeColor = 0
    private var lunarColor = 0
    private var weekendColor = 0
    private var weekdayColor = 0
    private var lineColor = 0

    /**
     * After setSelected this holds the week start, not the time that was passed in, and taps and
     * swipes add whole days to it.
     */
    private var selectedTime: Long = System.currentTimeMillis()
    /**
     * Day index of the selected day; onDraw frames the column where it minus weekStartIndex equals
     * the column number.
     */
    private var selectedDayIndex = 0
    private var headerTimeListener: HeaderTimeListener? = null

    // 记录当前月份的总天数
    private var daysInMonth = 0

    // 记录当前天
    private var dayOfMonth = 0

    /**
     * Computed once at construction from the current time.
     */
    private var todayIndex = 0
    
    private val eventCountColor:Int
    /**
     * Keys are day indices and presence alone triggers a dot; it is filled from a coroutine and
     * read in onDraw, hence the concurrent map.
     */
    private val dayEventCounts =
            ConcurrentHashMap<Int, Int>()
    private val style: CalendarConfig

    // 单天模式
    var isSingleDayMode = true

    private val daysPerWeek = 7

    // 星期标题
    private var dayLabels = arrayOfNulls<String>(7)

    /**
     * One Paint is shared by every drawing step and reset or overwritten before each use.
     */
    private var paint =Paint()

    init {
        style = CalendarConfig()
        style.parseAttributes(context, attrs)

        dayEventCounts.clear()
        // 2 is Calendar.MONDAY, so weeks and labels start on Monday.
        firstDayOfWeek = 2

        // build dayIndex / today
        val now = System.currentTimeMillis()
        todayIndex = CalendarDateHelper.millisToDayIndex(now)
        // 颜色配置
        weekendColor = style.weekendTextColor
        weekdayColor = style.weekdayTextColor
        dateTextColor = style.dateTextColor
        badgeTextColor = style.holidayTextColor
        workBadgeColor = style.workdayBackgroundColor
        restBadgeColor = style.holidayBackgroundColor
        lunarColor = style.festivalTextColor
        lineColor = style.cellLineColor
        // The date, weekday and lunar text sizes come from these style fields as they stand.
        dateTextSize = style.titleHeight
        weekdayTextSize = style.dateTextSize
        lunarTextSize = style.dateTextMargin

        eventCountColor = style.lunarTextColor

        // Default left edge of the first cell; setGridOffset replaces it later.
        gridStartX = context.resources.getDimension(R.dimen.day_header_margin_left)
        context.resources.getDimension(R.dimen.day_header_date_margin_left)
        marginRight = context.resources.getDimension(R.dimen.day_header_margin_right)
        // Dimensions from the style are converted to floats for the drawing arithmetic.
        headerHeight = style.rowHeight.toFloat()
        cellHeight = style.dayCellHeight.toFloat()
        // 尺寸配置
        badgeRadius= style.lunarTextMargin
        badgeTextSize = style.taskIconMargin

        // Use Resources.getSystem() to get the locale
        val locales: LocaleListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration() )

        // Set dayLabels based on the locale
        val dayLabelsFormat = if (ChinaNetworkUtil.isChineseLocale(locales.get(0))) "EEEEE" else "EEE"
        // Chinese locales use a different weekday pattern from the rest; the locale check reads
        // the system configuration while formatting uses the default locale.
        val dayFormatter = SimpleDateFormat(dayLabelsFormat, Locale.getDefault())
        val cal = Calendar.getInstance()
        cal.firstDayOfWeek = firstDayOfWeek
        // The day of week is set to firstDayOfWeek + i, so for i = 6 the value is 8; the lenient
        // Calendar resolves this to the day after Saturday, which gives labels from Monday to
        // Sunday.
        for (i in 0..6) {
            cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + i) // Set day of the week
            dayLabels[i] = dayFormatter.format(cal.time).uppercase(Locale.getDefault())
        }
    }

    
    /**
     * Read lazily because the system slop is only needed once touches arrive.
     */
    private val touchSlop: Lazy<Int> = lazy { ViewConfiguration.get(context).scaledTouchSlop }

    private var touchDownX: Float = 0f

    private var touchDownY: Float = 0f 

    /**
     * Moves the whole grid horizontally; the container passes pixel offsets coming from the day or
     * week body.
     */
    fun setGridOffset(offsetX: Int) {
        gridStartX = offsetX.toFloat()
        invalidate()
    }

    /**
     * Left edge of a column, with no gap added; with gridStartX 40, cellWidth 100 and index 2 the
     * result is 240.
     */
    fun getCellX(index: Int): Int {
        return gridStartX.toInt() + (cellWidth * index).toInt()
    }

    private var allDayEventCounts: IntArray? = null

    /**
     * Indexed by column; the counts are drawn only in multi-day mode and only for columns the
     * array covers.
     */
    fun setAllDayEventCounts(counts: IntArray?) {
        allDayEventCounts = counts
        invalidate()
    }


    // 农历与工作日标记
    override fun onDraw(canvas: Canvas?) {
        // Drawing runs in four passes over the shared Paint: weekday labels, grid lines, then
        // per-cell dates, labels, badges and counts or dots.
        super.onDraw(canvas)
        canvas ?: return

        // 绘制星期文字
        val y = (headerHeight / 2f)
        paint.reset()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = weekdayTextSize
        paint.typeface = Typeface.DEFAULT_BOLD
        for (i in 0 until daysPerWeek) {
            // With Monday first, column 5 (Saturday) matches isWeekend and column 6 (Sunday)
            // matches isHoliday, and both use weekendColor.
            val isWeekend = (firstDayOfWeek == Calendar.SUNDAY && i == 6) ||
                    (firstDayOfWeek == Calendar.MONDAY && i == 5) ||
                    (firstDayOfWeek == Calendar.SATURDAY && i == 0)
            val isHoliday = (firstDayOfWeek == Calendar.SUNDAY && i == 0) ||
                    (firstDayOfWeek == Calendar.MONDAY && i == 6) ||
                    (firstDayOfWeek == Calendar.SATURDAY && i == 1)
            paint.color = when {
                isWeekend -> weekendColor
                isHoliday -> weekendColor
                else -> weekdayColor
            }
            // Each label is centered in its column: gridStartX + cellWidth / 2 + i * cellWidth.
            dayLabels[i]?.let { canvas.drawText(it, (gridStartX + cellWidth / 2 + i * cellWidth), y, paint) }
        }

        // 绘制网格线
        run {
            paint.reset()
            paint.isAntiAlias = true
            paint.color = lineColor
            val startX = gridStartX
            val endX = viewWidth - marginRight
            val startY = headerHeight
            val endY = headerHeight + cellHeight
            // Single-day mode draws only a line under the cells; multi-day mode draws a line at
            // the top of the cells and vertical lines every cellWidth for i from 0 to 8.
            if (isSingleDayMode) {
                // 横线
                canvas.drawLine(startX, endY, endX, endY, paint)
            } else {
                // 横线
                canvas.drawLine(startX, startY, endX, startY, paint)
                // 竖线
                for (i in 0..daysPerWeek + 1) {
                    canvas.drawLine(startX + i * cellWidth, startY, startX + i * cellWidth, endY, paint)
                }
            }

        }
        // 绘制日期
        paint.reset()
        paint.isAntiAlias = true
        //日历数据
        val dataY = headerHeight + gridGap
        for (i in 0 until daysPerWeek) {
            // Day numbers count on from the week start's day of month and wrap at month end; with
            // dayOfMonth 29 and daysInMonth 31, column 3 gives 32 and shows 1.
            var day = dayOfMonth + i
            if (day > daysInMonth) {
                day -= daysInMonth
            }
            // Today and the selection are found by comparing day indices with the column's offset
            // from weekStartIndex.
            val isToday = todayIndex - weekStartIndex == i
            val isSelected = selectedDayIndex - weekStartIndex == i
            paint.isAntiAlias = true
            paint.textAlign = Paint.Align.CENTER
            // Multi-day mode shrinks the date text to 0.8 of its size.
            val dateSize = if (isSingleDayMode) {
                dateTextSize
            } else {
                dateTextSize * 0.8f  // 多天模式缩小
            }
            paint.textSize = dateSize
            paint.typeface = style.typeface

            // 计算当前单元格中心
            val cellCenterX = getCellX(i) + gridGap + cellWidth / 2f

            // 边界：用于绘制选中框 或 今日背景等

            val left = getCellX(i).toFloat() // 已包含 gridStartX
            val dayBoxHeight = dataY + cellHeight
            val right = getCellX(i) + cellWidth

            // The selection frame is drawn only in single-day mode, as a 5 px stroke inset 5 px
            // inside the cell, with corners rounded by 10 dp.
            if (isSelected && isSingleDayMode) {
                // 选中日期框
                val rect = Rect()
                rect.left = left.toInt() + 5
                rect.top = (dataY + 5).toInt()
                rect.right = (right - 5).toInt()
                rect.bottom = (dayBoxHeight - 5).toInt()
                paint.color = style.selectedBackgroundColor
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 5.0f
                canvas.drawRoundRect(RectF(rect), (context.dpToPx(10)).toFloat(), (context.dpToPx(10)).toFloat(), paint)
            }

            // 日期

            val dayStr = day.toString()
            // fontMetrics.top is negative, so subtracting it places the top of the glyphs at
            // dataY.
            val dateY = dataY - paint.fontMetrics.top
            // Bottom of the date text plus 5 dp; the lunar or holiday label is placed below this.
            var dateEndY = dateY + paint.fontMetrics.bottom + context.dpToPx(5).toFloat()

            paint.color = dateTextColor
            paint.style = Paint.Style.FILL
            // Today's column shows the todayIcon bitmap in a square as tall as the text instead of
            // the number; nothing is drawn there when the icon is null.
            if (todayIndex - weekStartIndex == i) {
                // 今日用图标/bitmap
                val height = paint.fontMetrics.descent - paint.fontMetrics.ascent
                val x = (left + cellWidth / 2 - height / 2).toFloat()
                val bitmapMarginTop = context.dpToPx(5).toFloat()
                val y = (dataY + bitmapMarginTop).toFloat()
                val dst = Rect(x.toInt(), y.toInt(), (x + height).toInt(), (y + height).toInt())
                // The square is shrunk by 7 px on each side and then moved 4 px down.
                dst.inset(7, 7)
                dst.offset(0, 4)
                val todayBitmap: Bitmap? = style.todayIcon
                todayBitmap?.let { canvas.drawBitmap(it, null, dst, paint) }
            } else {
                canvas.drawText(dayStr, cellCenterX, dateY + context.dpToPx(5).toFloat(), paint)
            }

            // Clears the date typeface so the label and badge text that follows uses the default.
            paint.typeface = null



            // 农历与节假日
            val cal = android.support.v4.media.a_2.calendarAt("curCal", CalendarDateHelper.dayIndexToMillis(weekStartIndex + i))
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val dayOfMonth = cal.get(Calendar.DAY_OF_MONTH)
            val weekOfMonth = cal.get(Calendar.WEEK_OF_MONTH)
            val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
            val holidayName: String =
                HolidayCalendar.getHolidayName(year, month, dayOfMonth, weekOfMonth, dayOfWeek)
            val date = CalendarDateHelper.dayIndexToMillis(weekStartIndex + i)
            val lunarDate = LunarCalendarHelper.getLunarInfo(year, month, dayOfMonth, date)
            // 判断 节假日
            var lunarText: String = holidayName
            // Label priority: holiday name, then lunar festival, then solar term; if all are
            // empty, the default lunar text is used, or the alternate text when displayType is 1.
            if (lunarText.isEmpty()) {
                if (!lunarDate.lunarFestival.isNullOrEmpty()) {
                    lunarText = lunarDate.lunarFestival.orEmpty()
                } else if (!lunarDate.lunarTerm.isNullOrEmpty()) {
                    lunarText = lunarDate.lunarTerm.orEmpty()
                }
            }
            // Named days are drawn in lunarColor, which comes from festivalTextColor; plain lunar
            // text uses style.lunarTextColor.
            if (!TextUtils.isEmpty(lunarText)) {
                paint.color = lunarColor
                paint.textSize = lunarTextSize
                val dst = paint.fontMetrics
                canvas.drawText(lunarText, cellCenterX, dateEndY - dst.top, paint)
            } else {
                lunarText = lunarDate.defaultText
                if(lunarDate.displayType == 1){
                    //显示二级数据
                    lunarText = lunarDate.alternateText
                }
                paint.color = style.lunarTextColor
                paint.textSize = lunarTextSize
                val dst = paint.fontMetrics
                canvas.drawText(lunarText, cellCenterX, dateEndY - dst.top, paint)
            }
            // 休息日/工作日标记
            // compute date for cell and check rest/work days by date (year, month, day)
            val dateMillis = CalendarDateHelper.dayIndexToMillis(weekStartIndex + i)
            val calCell = android.support.v4.media.a_2.calendarAt("curCal", dateMillis)
            val cy = calCell.get(Calendar.YEAR)
            val cm = calCell.get(Calendar.MONTH)
            val cd = calCell.get(Calendar.DAY_OF_MONTH)
            // If a date is both, the rest badge wins, because isRestDay2 picks both the color and
            // the text.
            val isRestDay2 = HolidayCalendar.isRestDay(cy, cm, cd)
            val isWorkday2 = HolidayCalendar.isWorkday(cy, cm, cd)
            if (isRestDay2 || isWorkday2) {
                paint.style = Paint.Style.FILL
                val color = if (isRestDay2) restBadgeColor else workBadgeColor
                paint.color = color
                val offsetXL = (context.dpToPx(4)).toFloat()
                val offsetXH = offsetXL
                val radius = if (isSingleDayMode) {
                    badgeRadius
                } else {
                    badgeRadius * 4 / 5f  // 多天模式缩小
                }
                // The badge sits at three quarters of the cell width plus 4 dp, its top 4 dp below
                // dataY; in multi-day mode its radius shrinks to 4/5.
                val cx = left + (cellWidth * 0.75f) + offsetXL
                val cy0 = dataY.toInt() + offsetXH + radius
                canvas.drawCircle(cx, cy0, radius, paint)
                paint.color = badgeTextColor
                paint.textSize = badgeTextSize
                val dst2 = paint.fontMetrics
                val txt= if (isRestDay2) "休" else "班"
                // The baseline is cy0 + (bottom - top) / 2 - bottom, which centers the glyph
                // vertically on the circle.
                canvas.drawText(txt, cx, cy0 + (dst2.bottom - dst2.top) / 2 - dst2.bottom, paint)
            }


            // 多天模式：显示事件数量
            val counts = allDayEventCounts
            // Counts are shown only in multi-day mode, capped at 99, and hidden when zero.
            if (counts != null && counts.size > i && !isSingleDayMode) {
                paint.color = eventCountColor
                paint.textSize = badgeTextSize
                paint.textAlign = Paint.Align.LEFT

                // The count is inserted into the month_more_events format string and drawn
                // left-aligned 4 dp from the cell's left edge.
                val countFormat = context.resources.getString(R.string.month_more_events)
                val countMargin = (context.dpToPx(4)).toFloat()
                val cx = left + countMargin
                val cy = dataY.toInt() + (countMargin *3) + (paint.fontMetrics.descent-paint.fontMetrics.ascent) /2-paint.fontMetrics.descent
                var count = counts[i]
                if (count > 99) {
                    count = 99
                }
                if(count>0){
                    canvas.drawText(String.format(countFormat, count), cx, cy, paint)
                }
            }
            // 绘制日历小圆点（在当前日期小格子的中间偏下）
            if (isSingleDayMode) {
                // The dot's key is the column's day index, matching the keys filled by
                // setSelected; the dot sits 10 dp above the cell bottom.
                val day = weekStartIndex + i
                val dotX = cellCenterX
                val dotY = dataY + cellHeight - context.dpToPx(10).toFloat()
                if (dayEventCounts.containsKey(day)) {
                    paint.color = style.dotColor
                    paint.textSize = lunarTextSize
                    canvas.drawCircle(dotX, dotY, 8f, paint)
                }

            }

        }
    }

    /**
     * With width 1080, gridStartX 40 and marginRight 20, availableWidth is 1020; subtracting 8
     * gaps of 1 leaves 1012, so cellWidth is about 144.6 and the height is headerHeight +
     * cellHeight + 2.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val contentWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewWidth = contentWidth
        val availableWidth = contentWidth - gridStartX - marginRight
        cellWidth = (availableWidth - (daysPerWeek + 1) * gridGap) / daysPerWeek
        cellHeight = cellWidth
        // Tablets use flatter cells, 0.6 of the width.
        if(DisplayUtil.isTablet2()){
            cellHeight=cellWidth*0.6f
        }
        val height: Int = (headerHeight + cellHeight+gridGap*2).toInt()
        setMeasuredDimension(contentWidth, height)
    }

    /**
     * Multi-touch is ignored; every other event returns true so that ACTION_UP is delivered after
     * ACTION_DOWN.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        if (event.pointerCount > 1) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val upX = event.x
                val upY = event.y
                // click: compute day index based on x
                if (abs(touchDownX - upX) < touchSlop.value && abs(touchDownY - upY) < touchSlop.value) {
                    // The column comes from x less gridStartX divided by cellWidth, and is
                    // added as whole days to the week start in selectedTime;
                    // for example col 2 gives week start + 172800000 ms.
                    var col = ((upX - gridStartX) / cellWidth).toInt()
                    // Truncation toward zero maps a tap slightly left of the grid to column 0.
                    var time = selectedTime + (86400000L * col)
                    // Only single-day mode passes the tapped day to the listener; the tracking
                    // event is sent in both modes.
                    if(isSingleDayMode){
                        headerTimeListener?.onTimeChanged(time)
                    }
                    Tracker.trackEvent(
                        "calendar_day",
                        "date",
                        "click_date",
                        null
                    )
                }

                // swipe detection
                val deltaX = upX - touchDownX
                val deltaY = upY - touchDownY
                // A swipe must move farther than the slop and more horizontally than vertically,
                // so a tap and a swipe never both fire; a rightward swipe moves seven days back
                // from the week start.
                if (abs(deltaX) > touchSlop.value && (abs(deltaX) > abs(deltaY))) {
                    val swipedTime: Long
                    if (deltaX > 0) {
                        // previous week / swipe right
                        swipedTime = selectedTime - daysPerWeek.toLong() * 86400000L
                    } else {
                        // next week
                        swipedTime = selectedTime + daysPerWeek.toLong() * 86400000L
                    }
                    Tracker.trackEvent(
                        "calendar_day",
                        "date",
                        "slide_week",
                        null
                    )
                    if(isSingleDayMode){
                        headerTimeListener?.onTimeChanged(swipedTime)
                    }
                }
                // Calls performClick on each completed gesture, tap or swipe.
                super.performClick()
            }
        }
        return true
    }

    /**
     * Returns true so that click handling stays in onTouchEvent.
     */
    override fun performClick(): Boolean {
        super.performClick()
        // click handled in onTouchEvent
        return true
    }



    fun setHeaderTimeChangedListener(listener: HeaderTimeListener) {
        this.headerTimeListener = listener
    }


    /**
     * With Monday first, Thursday gives an offset of 3 and Sunday gives -1 + 7 = 6, so both move
     * back to that week's Monday.
     */
    fun setSelected(timeMillis: Long) {
        val day = CalendarDateHelper.millisToDayIndex(timeMillis)
        this.selectedTime = timeMillis
        selectedDayIndex = day
        // adjust selectedTime to week start
        val cal = Calendar.getInstance()
        cal.clear()
        cal.firstDayOfWeek = firstDayOfWeek
        cal.timeInMillis = selectedTime
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day2 = cal.get(Calendar.DAY_OF_MONTH)
        val dow = cal.get(Calendar.DAY_OF_WEEK)
        var offset = dow - firstDayOfWeek
        if (offset != 0) offset = if (offset < 0) offset + 7 else offset
        // A day value of zero or less rolls back into the previous month; the hour and minute
        // fields from timeInMillis are left unchanged.
        cal.set(year, month, day2 - offset)
        selectedTime = cal.timeInMillis
        weekStartIndex = CalendarDateHelper.millisToDayIndex(selectedTime)

        // 更新月总天数和当前天
        daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH)
        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)

        // In single-day mode dots are loaded for the seven days from the week start; the map is
        // cleared and refilled, then redrawn.
        if (isSingleDayMode) {
            var startDay = CalendarDateHelper.dayIndexToMillis(weekStartIndex)
            var endDay = startDay + daysPerWeek * 86400000L
            lifecycleScope.launch(block ={
                // Day number -> number of events and tasks of that day that still need a dot.
                val counts = EventLoader.fetchDot(startDay, endDay)
                dayEventCounts.clear()
                dayEventCounts.putAll(counts)
                invalidate()
            })
        }
        // Redraws immediately with the new week while the dots load.
        invalidate()
    }
}
