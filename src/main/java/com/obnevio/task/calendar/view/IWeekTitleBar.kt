/*
 * Draws a single bar of seven weekday titles, starting from the configured first day of the week,
 * with weekday values 1 and 7 styled as weekend. setUp fills the titles and weekday numbers that
 * draw reads, and onMeasure sets the cell width that draw uses for positioning.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class IWeekTitleBar : IBaseCalendarView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        calendarConfig = CalendarConfig().apply { parseAttributes(context, attrs) }
        // Secondary constructor bodies run after property initializers, so weekTitles and weekDays
        // already exist when setUp fills them.
        setUp(calendarConfig)
    }

    private var weekTitles = Array<String>(7) { "" }
    private var weekDays = IntArray(7)

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas.drawColor(calendarConfig.weekBarBackgroundColor)

        weekTitles.forEachIndexed { index, title ->
            val isWeekend = weekDays[index] == 1
                    || weekDays[index] == 7
            setWeekBarTextPaint(isWeekend)
            // This centres the text in its column: with cellWidth 100, index 2 gives 250. The
            // integer half loses odd pixels, so 101 gives 50.
            val dx = cellWidth.toFloat() * index + cellWidth / 2
            val fontMetrics = calendarPaint.fontMetrics
            // This baseline centres the text vertically in the bar: half the text height plus half
            // the bar height, minus the descent.
            val dy = (fontMetrics.descent - fontMetrics.ascent) / 2f + calendarConfig.weekBarHeight / 2f - fontMetrics.descent
            canvas.drawText(title, dx, dy, calendarPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        if (widthMode != MeasureSpec.EXACTLY) {
            width = calendarConfig.itemWidth * 7
        }
        cellWidth = width / 7

        // Height always comes from weekBarHeight, whatever the height spec asks.
        setMeasuredDimension(width, calendarConfig.weekBarHeight)
    }

    fun setUp(config: CalendarConfig) {
        this.calendarConfig = config
        val formatter = WeekdayNameFormatter()

        val firstDay = calendarConfig.firstDayOfWeek
        // With firstDay 3, i = 5 gives 8, which wraps to 1. This assumes firstDay lies in 1..7.
        for (i in 0..6) {
            var weekday = firstDay + i
            // wrap back into the range 1..7
            if (weekday > 7) {
                weekday = weekday - 7
            }
            weekTitles[i] = formatter.formatWeekday(weekday)
            weekDays[i] = weekday
        }
        invalidate()
    }
}
