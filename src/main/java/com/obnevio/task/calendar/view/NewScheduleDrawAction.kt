/*
 * Draws the long-press placeholder for a new schedule into a given cell rectangle. It uses the
 * view's shared paint, which each set call reconfigures just before the draw that depends on it.
 */
package com.obnevio.task.calendar.view

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF

/**
 * 绘制长按新建日程的背景及文本
 *
 */
class NewScheduleDrawAction(
        private val view: IFullMonthView,
        private val canvas: Canvas
) : ((Rect) -> Unit) {

    override fun invoke(rect: Rect) {
        view.setLongPressBackgroundPaint()
        canvas.drawRect(rect, view.paint)
        view.setCellBackgroundPaint()
        val radius = view.cornerRadius
        val rectF = RectF(rect)
        canvas.drawRoundRect(
                rectF,
                radius.toFloat(), radius.toFloat(),
                view.paint
        )
        // Text size grows linearly with the rect's width in cells. One cell wide gives a factor of
        // 0 and smallSize, four cells give halfway, and seven cells give 6/6 and largeSize.
        val minSize =
                view.smallSize + (view.largeSize - view.smallSize).toFloat() * (rect.width() / view.cellWidth - 1).toFloat() / 6
        view.setLongPressTextPaint(minSize)
        // save and restore limit the clip to this text, so a label wider than the rect is cut off
        // without clipping later drawing on the canvas.
        canvas.save()
        canvas.clipRect(rect)
        canvas.drawText(
                "新建日程",
                rect.centerX().toFloat(),
                rect.centerY().toFloat(),
                view.paint
        )
        canvas.restore()
    }
}
