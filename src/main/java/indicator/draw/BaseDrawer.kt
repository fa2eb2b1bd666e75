/*
 * Shared base for indicator drawers: it holds the anti-aliased Paint, an optional color evaluator
 * and one reusable size object. measure derives startPadding and endPadding, which ColorDrawer
 * reads when drawing. Both paddings stay zero until measure runs, so measure must come before
 * draw. measure returns the same MeasuredSize instance every time and overwrites it in place.
 */
package indicator.draw

import android.animation.ArgbEvaluator
import android.graphics.Paint
import options.IndicatorOptions

abstract class BaseDrawer(private val mIndicatorOptions: IndicatorOptions) : Drawer {
    private val mPaint: Paint = Paint()
    private val mMeasure: MeasuredSize = MeasuredSize()
    private var mEvaluator: ArgbEvaluator? = null
    val argbEvaluator: ArgbEvaluator?
        get() = mEvaluator
    val indicatorOptions: IndicatorOptions
        get() = mIndicatorOptions
    val paint: Paint
        get() = mPaint
    var startPadding = 0f
        private set
    var endPadding = 0f
        private set

    /**
     * Main-axis length: the larger dot width once, then gap plus the smaller width for each
     * further dot, plus padding on both ends. Example: widths 8 and 12, gap 4 and three pages give
     * 12 + 8 + 16 + 6 = 42.
     */
    private fun computeEnd(): Int {
        val count: Int = mIndicatorOptions.pageCount
        val gap: Float = mIndicatorOptions.gap
        return (startPadding + gap * (count - 1) + endPadding * (count - 1)).toInt() + 2 * PADDING
    }

    override fun measure(screenWidth: Int, screenHeight: Int): MeasuredSize {
        startPadding = mIndicatorOptions.normalWidth.coerceAtLeast(mIndicatorOptions.checkedWidth)
        endPadding = mIndicatorOptions.normalWidth.coerceAtMost(mIndicatorOptions.checkedWidth)
        // 1 为竖直方向
        if (mIndicatorOptions.orientation == 1) {
            mMeasure.setSize(defaultSize, computeEnd())
        } else {
            mMeasure.setSize(computeEnd(), defaultSize)
        }
        return mMeasure
    }

    protected val isUniform: Boolean
        protected get() = mIndicatorOptions.normalWidth == mIndicatorOptions.checkedWidth

    /**
     * 获取指示器的默认高度（含内边距）
     *
     * @return 高度，单位为像素
     */
    protected open val defaultSize: Int
        /**
         * Cross-axis size; ColorDrawer overrides it to use the larger dot width instead.
         */
        protected get() = mIndicatorOptions.indicatorHeight.toInt() + PADDING

    inner class MeasuredSize {
        var width = 0
            private set
        var height = 0
            private set

        fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
        }
    }

    companion object {
        const val PADDING = 3
    }

    /**
     * Runs after every property initializer above. argbEvaluator is non-null only if the slide
     * mode was 4 or 5 at construction.
     */
    init {
        mPaint.setAntiAlias(true)
        // 模式 4、5 需要颜色渐变
        if (mIndicatorOptions.slideMode == 4 || mIndicatorOptions.slideMode == 5) {
            mEvaluator = ArgbEvaluator()
        }
    }
}
