/*
 * Draws dot indicators. Every page first gets a dot in the normal color and width. The selected
 * state is then painted over it according to the slide mode, the current position and the slide
 * progress. Centers come from getCoordinateX, and drawCircle shifts every circle by 3 pixels to
 * sit inside the measured padding.
 */
package indicator.draw

import android.graphics.Canvas
import android.graphics.RectF
import options.IndicatorOptions

class ColorDrawer(indicatorOptions: IndicatorOptions) : BaseDrawer(indicatorOptions) {
    private val mRect = RectF()
    /**
     * With one page or none, nothing is drawn, not even the normal dots.
     */
    override fun draw(canvas: Canvas?) {
        if (indicatorOptions.pageCount <= 1) {
            return
        }

        // 画默认情况下的indicator
        val normalWidth: Float = indicatorOptions.normalWidth
        paint.color = indicatorOptions.normalColor
        val count: Int = indicatorOptions.pageCount
        for (i in 0 until count) {
            drawCircle(canvas, getCoordinateX(indicatorOptions, startPadding, i), startPadding / 2, normalWidth / 2)
        }

        // 画选中的indicator
        paint.color = indicatorOptions.checkedColor
        when (indicatorOptions.slideMode) {
            // The checked dot moves linearly toward the next center; on the last page the next
            // index wraps to 0, so the distance is negative and it slides back. Example: gap 4,
            // widths 8 and 12, three pages, position 2, progress 0.5: 30 - 24 × 0.5 = 18.
            0, 2 -> {
                // 计算被选中圆在当前位置，用此计算它与下一个圆的距离
                val position: Int = indicatorOptions.currentPosition
                val cx: Float = getCoordinateX(indicatorOptions, startPadding, position)
                val nextPosition: Int = (position + 1) % indicatorOptions.pageCount
                val distance: Float = getCoordinateX(indicatorOptions, startPadding, nextPosition) - cx
                drawCircle(canvas, indicatorOptions.slideProgress * distance + cx, startPadding / 2, indicatorOptions.checkedWidth / 2)
            }
            // For progress up to 0.5 only the right edge moves out, by up to one space; after that
            // the left edge follows. Example: space 12, center 6, width 8: progress 0.25 spans 5
            // to 19, progress 1 spans 17 to 25.
            3 -> {
                val height: Float = indicatorOptions.normalWidth
                val progress: Float = indicatorOptions.slideProgress
                val position: Int = indicatorOptions.currentPosition
                // 计算总的path的距离
                val space: Float = indicatorOptions.normalWidth + indicatorOptions.gap
                val cx: Float = getCoordinateX(indicatorOptions, startPadding, position)
                val left: Float = ((progress - 0.5f) * space * 2.0f).coerceAtLeast(0f) + cx - indicatorOptions.normalWidth / 2
                val right: Float = indicatorOptions.normalWidth / 2 + ((progress * space * 2.0f).coerceAtMost(space) + cx) + 3
                mRect.set(left + 3, 3f, right, height + 3)
                canvas!!.drawRoundRect(mRect, height, height, paint)
            }
            4 -> {
                val position: Int = indicatorOptions.currentPosition
                val progress: Float = indicatorOptions.slideProgress
                val cx: Float = getCoordinateX(indicatorOptions, startPadding, position)
                val cy: Float = startPadding / 2
                // 先计算选中的圆在position位置的坐标，并画出。
                if (progress < 1) {
                    paint.color = argbEvaluator?.evaluate(progress, indicatorOptions.checkedColor, indicatorOptions.normalColor) as Int
                    val radius: Float = indicatorOptions.checkedWidth / 2 - (indicatorOptions.checkedWidth / 2 - indicatorOptions.normalWidth / 2) * progress
                    drawCircle(canvas, cx, cy, radius)
                }
                if (position == indicatorOptions.pageCount - 1) {
                    // 当最后一个indicator选中的时候，补画第一个indicator没画完的内容。
                    paint.color = argbEvaluator?.evaluate(progress, indicatorOptions.normalColor, indicatorOptions.checkedColor) as Int
                    val radius: Float = (startPadding / 2 - endPadding / 2) * progress + endPadding / 2
                    drawCircle(canvas, startPadding / 2, cy, radius)
                } else if (progress > 0) {
                    // 画出下一个选中圆的已经经过的路径
                    paint.color = argbEvaluator?.evaluate(progress, indicatorOptions.normalColor, indicatorOptions.checkedColor) as Int
                    // The next center lies one width-plus-gap step to the right; its radius grows
                    // from the normal radius toward the checked radius.
                    val cxEnd: Float = indicatorOptions.gap + cx + indicatorOptions.normalWidth
                    val radius: Float = (indicatorOptions.checkedWidth / 2 - indicatorOptions.normalWidth / 2) * progress + indicatorOptions.normalWidth / 2
                    drawCircle(canvas, cxEnd, cy, radius)
                }
            }
            // Sizes stay fixed and only the colors cross-fade. The current dot keeps the normal
            // radius, and the next dot keeps the checked radius with the reverse fade.
            5 -> {
                val position: Int = indicatorOptions.currentPosition
                val progress: Float = indicatorOptions.slideProgress
                val cx: Float = getCoordinateX(indicatorOptions, startPadding, position)
                val cy: Float = startPadding / 2
                paint.color = argbEvaluator?.evaluate(progress, indicatorOptions.checkedColor, indicatorOptions.normalColor) as Int
                drawCircle(canvas, cx, cy, indicatorOptions.normalWidth / 2)
                paint.color = argbEvaluator?.evaluate(1 - progress, indicatorOptions.checkedColor, indicatorOptions.normalColor) as Int
                // 最后一个选中时，下一个为第一个indicator
                val nextCx: Float = if (position == indicatorOptions.pageCount - 1) {
                    getCoordinateX(indicatorOptions, startPadding, 0)
                } else {
                    indicatorOptions.gap + cx + indicatorOptions.normalWidth
                }
                drawCircle(canvas, nextCx, cy, indicatorOptions.checkedWidth / 2)
            }
        }
    }

    // 第index个圆点的圆心横坐标
    private fun getCoordinateX(indicatorOptions: IndicatorOptions, maxWidth: Float, index: Int): Float {
        return (indicatorOptions.gap + indicatorOptions.normalWidth) * index + maxWidth / 2
    }

    private fun drawCircle(canvas: Canvas?, cx: Float, cy: Float, radius: Float) {
        canvas!!.drawCircle(cx + 3, cy + 3, radius, paint)
    }

    /**
     * Fits the larger dot plus 3 pixels on each side, matching drawCircle's offset.
     */
    override val defaultSize: Int
        protected get() = startPadding.toInt() + 2 * PADDING
}
