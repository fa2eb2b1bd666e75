/*
 * Contract for indicator renderers: measure reports the size they need, and draw paints onto the
 * canvas.
 */
package indicator.draw

import android.graphics.Canvas

interface Drawer {
    /**
     * 测量视图的范围
     *
     * @return 测量结果
     */
    fun measure(screenWidth: Int, screenHeight: Int): BaseDrawer.MeasuredSize?
    fun draw(canvas: Canvas?)
}
