/*
 * Draws one day cell of a month grid on a Canvas through five overrides that each get the cell's
 * top-left corner and its DayItem: background, day number or today icon, holiday or workday badge,
 * lunar or festival label, and a dot for open tasks and events. The fields dateBaseline and
 * festivalBaseline carry positions between calls, so for each cell drawLabel has to follow
 * drawCell and drawOverlay has to follow drawLabel. A long press maps row and column to a DayItem
 * and reports that day's millisecond range.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.DayItem
import com.evernote.database.dao.DimensionUtil.Companion.dpToPx

open class IListCalendarView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : ICalendarView(context, attr, defStyleAttr) {

    //文字基线
    private var dateBaseline = 0F
    /**
     * Bottom of the label row, written by drawLabel and read by drawOverlay; dateBaseline above
     * links drawCell to drawLabel the same way.
     */
    private var festivalBaseline = 0F

    /**
     * 4dp in pixels, used as the gap between the cell top and the day number and as the offset for
     * badges and the dot.
     */
    protected val smallPadding = dpToPx(context, 4)
    internal val cornerRadius = dpToPx(context, 10)

    override fun drawCell(canvas: Canvas, i: Int, left: Int, top: Int, item: DayItem) {
        //设置文字颜色
        val disable = rowCount == 1 || item.curMonth == 0
        val selected = item.curDay == 0
        setCalendarDateTextPaint(disable, selected)

        //画首排文字
        val fontMetrics = paint.fontMetrics
        // Subtracting the negative fontMetrics.top puts the glyph tops smallPadding below the cell
        // top, e.g. top 100, smallPadding 12, fontMetrics.top -30 gives a baseline of 142.
        val top1 = -fontMetrics.top + top + smallPadding
        val centerX = left.toFloat() + cellWidth / 2F
        //公历 Bottom
        dateBaseline = top1 + fontMetrics.bottom
        // The selected cell shows calendarConfig.todayIcon instead of the number, in a square
        // whose side is the text height (descent minus ascent). With a side of 40 px, inset(7, 7)
        // leaves 26 px and offset moves it 7 px down. If the icon is null the cell shows neither
        // icon nor number.
        if (selected) {
            val width = fontMetrics.descent - fontMetrics.ascent
            val l = left.toFloat() + cellWidth / 2F - width / 2
            val t = top + smallPadding
            rect.set(l.toInt(), t, (l + width).toInt(), (t + width).toInt())
            rect.inset(7, 7)
            rect.offset(0, 7)
            val drawable = calendarConfig.todayIcon
            drawable?.let {
                canvas.drawBitmap(it, null, rect, paint)
            }
        } else {
            //公历天数
            canvas.drawText(item.day.toString(), centerX, top1, paint)
        }
    }

    override fun drawBackground(canvas: Canvas, i: Int, left: Int, top: Int, item: DayItem) {
        // 绘制选中背景
        val selectedItem = CalendarDateHelper.getSelectedItem()

        // Only the cell equal to the helper's selected item gets a round rectangle, inset 5 px on
        // every side.
        if (item == selectedItem) {
            //设置背景颜色
            setCellBackgroundPaint()
            // 绘制背景
            val r = left + cellWidth - 5F
            val b = top + itemHeight - 5F
            val rectF = RectF(left + 5F, top + 5F, r, b)
            canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
        }
    }

    override fun drawDecoration(canvas: Canvas, i: Int, left: Int, top: Int, item: DayItem) {
        // Holiday is tested first, so an item with both flags gets only the holiday badge. The
        // circle's centre sits at three quarters of the cell width plus smallPadding, e.g. left 0,
        // width 100, padding 12 gives x 87, and its top edge is smallPadding below the cell top.
        when {
            item.holiday -> {
                //如果是休息
                setHolidayBackgroundPaint()
                val mRadius = calendarConfig.lunarTextMargin.toFloat()
                var centerX = left + cellWidth * 0.75F
                centerX += smallPadding
                val centerY = top + smallPadding + mRadius
                canvas.drawCircle(centerX, centerY, mRadius, paint)

                //绘制休
                setHolidayTextPaint()
                val fontMetrics = paint.fontMetrics
                // Adding half the text height and subtracting bottom centres the glyph on centerY,
                // e.g. top -20, bottom 5 gives centerY + 7.5.
                canvas.drawText(
                    "休",
                    centerX,
                    centerY + (fontMetrics.bottom - fontMetrics.top) / 2F - fontMetrics.bottom,
                    paint
                )
            }
            item.workday -> {
                //如果是班
                setWorkdayBackgroundPaint()
                val mRadius = calendarConfig.lunarTextMargin.toFloat()
                var centerX = left + cellWidth * 0.75F
                centerX += smallPadding
                val centerY = top + smallPadding + mRadius
                canvas.drawCircle(centerX, centerY, mRadius, paint)


                //绘制班
                setWorkdayTextPaint()
                val fontMetrics = paint.fontMetrics
                canvas.drawText(
                    "班",
                    centerX,
                    centerY + (fontMetrics.bottom - fontMetrics.top) / 2F - fontMetrics.bottom,
                    paint
                )
            }
        }
    }

    override fun drawLabel(canvas: Canvas, i: Int, left: Int, top: Int, item: DayItem) {
        // Both branches start their text at dateBaseline; subtracting fontMetrics.top puts the
        // glyph tops there rather than the baseline.
        if (item.festival.isNotEmpty()) {
            //如果是节假日,显示节假日名称
            setFestivalTextPaint()
            val fontMetrics = paint.fontMetrics
            val top1 = -fontMetrics.top + dateBaseline
            val centerX = left.toFloat() + cellWidth / 2F
            festivalBaseline = top1 + fontMetrics.bottom
            canvas.drawText(
                item.festival,
                centerX,
                top1,
                paint
            )
        } else {
            //设置文字颜色
            setCalendarLunarDateTextPaint(item.curMonth == 0)
            //显示农历日期
            val fontMetrics = paint.fontMetrics
            val top1 = -fontMetrics.top + dateBaseline
            val centerX = left.toFloat() + cellWidth / 2F
            //农历 Bottom
            festivalBaseline = top1 + fontMetrics.bottom
            canvas.drawText(item.lunarDay, centerX, top1, paint)
        }
    }

    override fun drawOverlay(canvas: Canvas, i: Int, left: Int, top: Int, item: DayItem) {
        // 绘制事件和任务标签
        if (!item.getOpenTaskAndEvent().isNullOrEmpty()) {
            // 有任务和事件
            setDotPaint()
            val mRadius = 8F
            val centerX = left.toFloat() + cellWidth / 2F
            val centerY = festivalBaseline + mRadius + smallPadding
            canvas.drawCircle(centerX, centerY, mRadius, paint)
        }
    }

    override fun onCellLongPress(column: Int, row: Int) {
        // 将该日的起止时间通知调用者
        val position = row * 7 + column
        runCatching {
            val dayItem = dayItems[position]
            val startTime = dayItem.timeInMills
            val endTime = startTime + 86400000L - 1
            calendarConfig.cellLongPressListener?.onRangeSelected(startTime, endTime)
        }
    }

    /**
     * One Rect reused by every drawCell call, created on first use with no locking.
     */
    protected val rect by lazy(LazyThreadSafetyMode.NONE) {
        Rect()
    }
}
