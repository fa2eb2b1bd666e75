/*
 * Picks a concrete drawer from the options' style and forwards measure and draw to it. Style 2
 * gives RectDrawer, style 4 gives ScaleDrawer, and any other value gives ColorDrawer.
 */
package indicator.draw

import android.graphics.Canvas
import options.IndicatorOptions

/**
 * 绘制不同样式的indicator的类
 */
class DrawerDelegate(indicatorOptions: IndicatorOptions) : Drawer {
    private lateinit var mIDrawer: Drawer

    init {
        createDrawer(indicatorOptions)
    }

    private fun createDrawer(indicatorOptions: IndicatorOptions) {
        when (indicatorOptions.style) {
            2 -> mIDrawer = RectDrawer(indicatorOptions)
            4 -> mIDrawer = ScaleDrawer(indicatorOptions)
            else -> mIDrawer = ColorDrawer(indicatorOptions)
        }
    }

    override fun draw(canvas: Canvas?) {
        mIDrawer.draw(canvas)
    }

    override fun measure(screenWidth: Int, screenHeight: Int): BaseDrawer.MeasuredSize? {
        return mIDrawer.measure(screenWidth, screenHeight)
    }

    /**
     * 如果样式发生了变化，则需要调用本方法重设样式。
     *
     * @param indicatorOptions 新的IndicatorOptions
     */
    fun updateOptions(indicatorOptions: IndicatorOptions) {
        // Replaces the drawer outright, so measure must run again before draw; a new ColorDrawer
        // has zero paddings until it is measured.
        createDrawer(indicatorOptions)
    }
}
