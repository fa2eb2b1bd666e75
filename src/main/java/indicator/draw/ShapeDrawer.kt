package indicator.draw

import android.graphics.Canvas
import android.graphics.RectF
import options.IndicatorOptions

/**
 * Draws one shape per page along the indicator's axis: the current page [IndicatorOptions.checkedWidth]
 * wide in the checked colour, the others [IndicatorOptions.normalWidth] wide in the normal colour,
 * [IndicatorOptions.gap] apart. Subclasses draw the shape into [rectF].
 */
abstract class ShapeDrawer(indicatorOptions: IndicatorOptions) : BaseDrawer(indicatorOptions) {
    val rectF = RectF()

    override fun draw(canvas: Canvas?) {
        val options = indicatorOptions
        if (canvas == null || options.pageCount <= 1) return
        var start = 0f
        for (i in 0 until options.pageCount) {
            val checked = i == options.currentPosition
            val width = if (checked) options.checkedWidth else options.normalWidth
            if (options.orientation == 1) {
                rectF.set(0f, start, options.indicatorHeight, start + width)
            } else {
                rectF.set(start, 0f, start + width, options.indicatorHeight)
            }
            paint.color = if (checked) options.checkedColor else options.normalColor
            drawRect(canvas)
            start += width + options.gap
        }
    }

    protected abstract fun drawRect(canvas: Canvas?)
}
