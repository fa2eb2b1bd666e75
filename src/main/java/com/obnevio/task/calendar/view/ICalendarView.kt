/*
 * Loads the day items for the current year, month and row count off the main thread, then hands
 * them to the main thread to store, notify the listener and redraw. setUp fixes year, month, day
 * and cellCount and only then starts the load, so onDraw paints nothing until dayItems holds at
 * least rowCount × 7 entries. onDraw walks the grid row by row, seven columns each, and calls five
 * overridable hooks per cell in a fixed order: background, label, cell, decoration, overlay.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.lifecycle.lifecycleScope
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.CalendarItem
import com.obnevio.task.calendar.common.DayItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ICalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : IBaseCalendarView(context, attrs, defStyleAttr) {

    protected var dataChangedListener: ((List<DayItem>) -> Unit)? = null
    protected var allItems = emptyList<CalendarItem>()
    var cellCount = 0

    override fun onDataChanged() {
        lifecycleScope.launch(Dispatchers.IO) {
            // A multi-row grid loads from day 1, while a single row keeps the current day; for
            // example rowCount 6 loads from the 1st and rowCount 1 loads from the chosen day.
            val isMultiRow = rowCount > 1
            val targetDay = if (isMultiRow) 1 else day
            CalendarDataLoader.loadDayItems(
                year,
                month,
                targetDay,
                isMultiRow,
                rowCount
            ) { dayItems, allItems ->
                // The item update, listener and resource release must run on the main thread, while this
                // callback arrives from the IO coroutine.
                lifecycleScope.launch(Dispatchers.Main) {
                    this@ICalendarView.dayItems = dayItems
                    this@ICalendarView.allItems = allItems
                    // Old resources are released after the new items are stored and before the
                    // listener sees them.
                    onReleaseResources()
                    dataChangedListener?.invoke(dayItems)
                    // Redraw once the new items are in place on the main thread.
                    invalidate()
                }
            }
        }
    }

    open fun setOnDataChangedListener(block: (List<DayItem>) -> Unit) {
        this.dataChangedListener = block
    }

    open fun drawCell(canvas: Canvas, i: Int, x: Int, y: Int, dayItem: DayItem) {}
    open fun drawLabel(canvas: Canvas, i: Int, x: Int, y: Int, dayItem: DayItem) {}
    open fun drawDecoration(canvas: Canvas, i: Int, x: Int, y: Int, dayItem: DayItem) {}
    open fun drawBackground(canvas: Canvas, i: Int, x: Int, y: Int, dayItem: DayItem) {}
    open fun drawOverlay(canvas: Canvas, i: Int, x: Int, y: Int, dayItem: DayItem) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no rows there is no grid, so drawing stops after the base view's pass.
        if (rowCount == 0) return
        resetPaint()
        val cellSize = dayItems.size
        var i = 0
        for (row in 0..<rowCount) {
            for (col in 0..6) {
                // Skip drawing until the loaded items cover every cell
                if (cellSize < cellCount) {
                    // The index still advances, so it stays equal to row * 7 + col.
                    i++
                    continue
                }
                // For row 2, col 3, i is 17 and dayItems[17] is drawn.
                val day = dayItems[i]
                val x = col * cellWidth
                val y = row * cellHeight
                drawBackground(canvas, i, x, y, day)
                drawLabel(canvas, i, x, y, day)
                drawCell(canvas, i, x, y, day)
                drawDecoration(canvas, i, x, y, day)
                drawOverlay(canvas, i, x, y, day)
                i++
            }
        }
    }

    override fun setUp(year: Int, month: Int, day: Int, cellSize: Int, config: CalendarConfig) {
        super.setUp(year, month, day, cellSize, config)
        this.year = year
        this.month = month
        this.day = day
        // Seven columns per row, so 6 rows give 42 cells, which is the item count onDraw waits
        // for.
        this.cellCount = rowCount * 7
        onDataChanged()
    }
}
