/*
 * Lays out two children side by side as tabs and draws an accent-colored bar under the selected
 * one. Clicking a child sets selectedIndex, which animates progress between 0 and 1 with an
 * ObjectAnimator and notifies tabSelectedListener. Each change in progress invalidates the view,
 * and onDraw interpolates the bar's position and width between the two children. The first two
 * children must exist and use margin layout params.
 */
package com.evernote.android.collect.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.obnevio.evertask.R

class ModeSwitcherLayout : LinearLayout {

    interface TabSelectedListener {
        fun onTabSelected(index: Int)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val indicatorPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.accent_green)
        isAntiAlias = true
    }

    /**
     * Click listeners are attached on first access, which happens in onDraw, so the tabs become
     * clickable once the view has drawn.
     */
    private val leftView by lazy(LazyThreadSafetyMode.NONE) {
        getChildAt(0).apply {
            setOnClickListener {
                selectedIndex = 0
            }
        }
    }

    private val rightView by lazy(LazyThreadSafetyMode.NONE) {
        getChildAt(1).apply {
            setOnClickListener {
                selectedIndex = 1
            }
        }
    }

    /**
     * Ignored when the value is unchanged or leftViewEnabled is false; any index other than 0 maps
     * to progress 1.
     */
    var selectedIndex = 0
        set(index) {
            if (field != index && leftViewEnabled) {
                field = index

                val newValue = if (index == 0) 0f else 1f
                val diff = Math.abs(newValue - progress)

                // Cancelling the running animation lets a new tap reverse the bar from wherever it
                // currently is.
                animator?.cancel()
                animator = ObjectAnimator.ofFloat(this, "progress", newValue).apply {
                    // Duration scales with the remaining distance: going from progress 0.4 to 1
                    // gives a diff of 0.6 and 180 ms.
                    duration = (300 * diff).toLong()
                    interpolator = SwitcherInterpolators.interpolator
                    start()
                }
                // The listener fires as the animation starts, not when it ends.
                tabSelectedListener?.onTabSelected(index)
            }
        }

    // Accessed by ObjectAnimator through reflection
    @get:Keep
    @set:Keep
    var progress = 0.0f
        set(newProgress) {
            // Redraws only on a real change, since every animation frame sets this value.
            if (newProgress != field) {
                field = newProgress
                invalidate()
            }
        }

    var tabSelectedListener: TabSelectedListener? = null
    var leftViewEnabled: Boolean = true

    private var animator: ObjectAnimator? = null
    /**
     * 2 dp converted to pixels with the current display density.
     */
    private val indicatorHeight by lazy(LazyThreadSafetyMode.NONE) { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics) }

    init {
        // ViewGroups skip onDraw by default, and the indicator needs it called.
        setWillNotDraw(false)
        orientation = HORIZONTAL
    }

    override fun onDraw(canvas: Canvas) {
        // The indicator moves from under the left view to under the right view and resizes to its width as progress goes from 0 to 1
        val initialStart = (leftView.layoutParams as MarginLayoutParams).leftMargin.toFloat()
        // Start slides by the left child's width plus the gap between the children: with
        // leftMargin 8, width 100, left rightMargin 4 and right leftMargin 4, progress 1 puts
        // start at 116.
        val start = (leftView.layoutParams as MarginLayoutParams).let { params ->
            params.leftMargin + leftView.width + params.rightMargin + (rightView.layoutParams as MarginLayoutParams).leftMargin - initialStart
        } * progress + initialStart

        // Width blends from the left child's to the right child's, so widths 100 and 60 at
        // progress 0.5 give 80.
        val end = start + leftView.width + (rightView.width - leftView.width) * progress

        // The bar runs along the bottom edge and is indicatorHeight pixels tall.
        canvas.drawRect(start, height - indicatorHeight, end, height.toFloat(), indicatorPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
