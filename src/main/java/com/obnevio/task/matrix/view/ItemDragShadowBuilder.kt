/*
 * Draws a drag shadow that is the dragged view enlarged by 1.1 in both directions, held at the
 * touch point the caller supplies.
 */
package com.obnevio.task.matrix.view

import android.graphics.Canvas
import android.graphics.Point
import android.view.View

class ItemDragShadowBuilder(view: View, private val touchPoint: Point) :
    View.DragShadowBuilder(view) {
    private val scale = 1.1f

    override fun onDrawShadow(canvas: Canvas?) {
        canvas?.scale(scale, scale)
        view?.draw(canvas)
    }

    /**
     * The size is truncated, so a 200 by 81 view gives a 220 by 89 shadow, while the touch point
     * is passed through unscaled.
     */
    override fun onProvideShadowMetrics(shadowSize: Point?, shadowTouchPoint: Point?) {
        val v = view ?: return
        val width = (v.width * scale).toInt()
        val height = (v.height * scale).toInt()

        shadowSize?.set(width, height)
        shadowTouchPoint?.set(touchPoint.x, touchPoint.y)
    }
}
