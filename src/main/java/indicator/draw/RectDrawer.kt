/*
 * Fills the inherited rectF with the shared paint; DrawerDelegate picks this drawer for style 2.
 */
package indicator.draw

import android.graphics.Canvas
import options.IndicatorOptions

class RectDrawer(indicatorOptions: IndicatorOptions) : ShapeDrawer(indicatorOptions) {
    override fun drawRect(canvas: Canvas?) {
        canvas!!.drawRect(rectF, paint)
    }
}
