package indicator.draw

import android.graphics.Canvas
import options.IndicatorOptions

/** Round dots; the current page's dot is drawn at its (larger) checked width. */
class ScaleDrawer(indicatorOptions: IndicatorOptions) : ShapeDrawer(indicatorOptions) {
    override fun drawRect(canvas: Canvas?) {
        canvas!!.drawOval(rectF, paint)
    }
}
