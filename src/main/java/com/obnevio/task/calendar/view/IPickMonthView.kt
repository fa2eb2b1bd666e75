/*
 * Renders a grid of day cells where only the day held in DatePickCalendarView.selectedDay gets a
 * rounded background, and the long-press, decoration and overlay hooks do nothing. Day items load
 * on a background coroutine, then the view notifies its listener and redraws.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import androidx.lifecycle.lifecycleScope
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.DayItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IPickMonthView : IListCalendarView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onCellLongPress(row: Int, column: Int) {

    }

    override fun drawBackground(canvas: Canvas, cellIndex: Int, cellLeft: Int, cellTop: Int, item: DayItem) {
        // The highlight needs both a match with the shared selected day and a curMonth of 0, so a
        // matching item with any other curMonth stays plain.
        if (item == DatePickCalendarView.selectedDay && item.curMonth == 0) {
            // This must run before drawRoundRect because calendarPaint is shared and this call
            // configures it.
            setCellBackgroundPaint()

            // 5px inset on every side of the cell
            val rect = RectF(
                cellLeft + 5f,
                cellTop + 5f,
                cellLeft + cellWidth - 5f,
                cellTop + itemHeight - 5f
            )
            canvas.drawRoundRect(rect, dayCellCornerRadius, dayCellCornerRadius, calendarPaint)
        }
    }

    override fun drawDecoration(canvas: Canvas, cellIndex: Int, cellLeft: Int, cellTop: Int, item: DayItem) {

    }

    override fun drawOverlay(canvas: Canvas, cellIndex: Int, cellLeft: Int, cellTop: Int, item: DayItem) {

    }

    override fun initData() {
        lifecycleScope.launch(Dispatchers.Default) {
            // More than one row counts as week mode, which loads from day 1 instead of the current
            // day; for example, rowCount 2 gives initDay 1.
            val isWeekMode = rowCount > 1
            val initDay = if (isWeekMode) 1 else day
            CalendarDataLoader.loadItems(year, month, initDay, isWeekMode, rowCount, includeOtherMonthDays = true) { items, _ ->
                dayItems = items
                // The listener is dispatched to Main so it can touch UI, while postInvalidate,
                // unlike invalidate, may be called from this background context.
                lifecycleScope.launch(Dispatchers.Main) {
                    dataChangedListener?.invoke(items)
                }
                postInvalidate()
            }
        }
    }
}
