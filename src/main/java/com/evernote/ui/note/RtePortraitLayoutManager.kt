/*
 * Lays out at most four fixed-size items in an overlapping horizontal row and animates an item
 * being added at the front or one being taken out. startAnimation stores the mode and pivot and
 * runs a one-second ValueAnimator. That animator's listener writes animationProgress and requests
 * a layout on every frame. onLayoutChildren rebuilds all children from mode, pivotIndex and
 * progress alone. At the end of an animation the listener reports through LayoutAnimationListener
 * and sets the mode back to idle. In idle, the fourth item sits hidden under the third.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.View.MeasureSpec
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.util.ViewUtil

class RtePortraitLayoutManager(context: Context?) :
    LinearLayoutManager(context) {
    /**
     * Each item is forced to a 27dp square converted to pixels; at density 2 that is 54 px.
     */
    private var itemWidth = ViewUtil.dpToPixels(context, 27f)
    private var itemHeight = ViewUtil.dpToPixels(context, 27f)
    internal var mode = MODE_IDLE
    internal var pivotIndex = 0
    /**
     * Runs from 0 to 1 and is written by the animator listeners; the idle layout ignores it.
     */
    internal var animationProgress = 0f
    var listener: LayoutAnimationListener? = null
    /**
     * Every pass recycles all views and re-adds up to four from position 0, so each frame's
     * requestLayout positions items from the current progress alone. Nothing is laid out when
     * there are no items or during pre-layout.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.itemCount == 0 || state.isPreLayout) {
            return
        }

        removeAndRecycleAllViews(recycler)

        when (mode) {
            MODE_EXPAND -> {
                // This local shadows itemCount and caps the loop at four, so items beyond index 3
                // are never shown.
                val itemCount = if (itemCount > 4) 4 else itemCount
                for (i in 0 until itemCount) {
                    val child = recycler.getViewForPosition(i)
                    addView(child)
                    measureItem(child)

                    when {
                        // The new front item grows from nothing: its measured and laid-out width
                        // and its alpha and scale all follow progress. At progress 0.5 with 54 px
                        // items, it spans 0 to 27 px.
                        i == 0 -> {
                        child.measure(
                            MeasureSpec.makeMeasureSpec(
                                (animationProgress * itemWidth).toInt(),
                                MeasureSpec.EXACTLY
                            ),
                            MeasureSpec.makeMeasureSpec(
                                (animationProgress * itemHeight).toInt(),
                                MeasureSpec.EXACTLY
                            )
                        )

                        val childLeft = i * itemWidth

                        layoutDecoratedWithMargins(
                            child,
                            childLeft,
                            0,
                            (childLeft + animationProgress * itemWidth).toInt(),
                            itemHeight
                        )
                        child.alpha = animationProgress
                        child.scaleX = animationProgress
                        child.scaleY = animationProgress
                        }
                        i != 3 -> {
                        // Items 1 and 2 slide right by one step, from the previous index's slot to
                        // their own. With 54 px items the step is 39, so item 1 moves from 0 to 39
                        // and item 2 from 39 to 78.
                        val dx = (i - 1) * (itemWidth - (OFFSET_GAP)) + ((itemWidth - (OFFSET_GAP)) * animationProgress).toInt()
                        layoutDecoratedWithMargins(child, dx, 0, dx + itemWidth, itemHeight)
                        resetView(child)
                        }
                        else -> {
                        // Item 3 stays on slot 2, at 78 px with 54 px items, and fades out as the
                        // row is pushed right.
                        val dx = (i - 1) * (itemWidth - (OFFSET_GAP))
                        layoutDecoratedWithMargins(child, dx, 0, dx + itemWidth, itemHeight)

                        child.alpha = 1F - animationProgress
                        child.scaleX = 1F - animationProgress
                        child.scaleY = 1F - animationProgress
                        }
                    }
                }
            }
            MODE_COLLAPSE -> {
                val itemCount = if (itemCount > 4) 4 else itemCount
                for (i in 0 until itemCount) {
                    val child = recycler.getViewForPosition(i)
                    addView(child)
                    measureItem(child)

                    when {
                        i < pivotIndex -> {
                        layoutDecoratedWithMargins(
                            child,
                            i * (itemWidth - OFFSET_GAP),
                            0,
                            i * (itemWidth - OFFSET_GAP) + itemWidth,
                            itemHeight
                        )
                        resetView(child)
                        }
                        // The pivot shrinks and fades in place as progress falls from 1 to 0. This
                        // case is checked before index 3, so a pivot of 3 also fades out.
                        i == pivotIndex -> {
                        layoutDecoratedWithMargins(
                            child,
                            i * (itemWidth - OFFSET_GAP),
                            0,
                            i * (itemWidth - OFFSET_GAP) + itemWidth,
                            itemHeight
                        )
                        child.alpha = animationProgress
                        child.scaleX = animationProgress
                        child.scaleY = animationProgress
                        }
                        // Item 3 starts hidden on slot 2 and grows in as progress falls, filling
                        // the end of the row.
                        i == 3 -> {
                        layoutDecoratedWithMargins(
                            child,
                            (i - 1) * (itemWidth - OFFSET_GAP),
                            0,
                            (i - 1) * (itemWidth - OFFSET_GAP) + itemWidth,
                            itemHeight
                        )
                        child.alpha = 1F - animationProgress
                        child.scaleX = 1F - animationProgress
                        child.scaleY = 1F - animationProgress
                        }
                        else -> {
                        // Items after the pivot slide left one step as progress drops. With 54 px
                        // items, item 2 moves from 78 at progress 1 to 39 at progress 0.
                        val dx = i * (itemWidth - OFFSET_GAP) - (itemWidth - OFFSET_GAP) * (1 - animationProgress)
                        layoutDecoratedWithMargins(child, dx.toInt(), 0, (itemWidth + dx).toInt(), itemHeight)
                        resetView(child)
                        }
                    }
                }
            }
            else -> {
                val itemCount = if (itemCount > 4) 4 else itemCount
                for (i in 0 until itemCount) {
                    val child = recycler.getViewForPosition(i)
                    addView(child)
                    measureItem(child)

                    when {
                        // In idle, consecutive lefts are W minus 15 px apart, so neighbours
                        // overlap by 15 px. With 54 px items the lefts are 0, 39 and 78.
                        i == 0 -> {
                            layoutDecoratedWithMargins(
                                child,
                                i * itemWidth,
                                0,
                                (i + 1) * itemWidth,
                                itemHeight
                            )
                            resetView(child)
                        }
                        i != 3 -> {
                            layoutDecoratedWithMargins(
                                child,
                                i * (itemWidth - OFFSET_GAP),
                                0,
                                i * (itemWidth - OFFSET_GAP) + itemWidth,
                                itemHeight
                            )
                            resetView(child)
                        }
                        else -> {
                            // Item 3 is placed on slot 2 but fully transparent and scaled to 0, so
                            // only three items show.
                            layoutDecoratedWithMargins(
                                child,
                                (i - 1) * (itemWidth - OFFSET_GAP),
                                0,
                                (i - 1) * (itemWidth - OFFSET_GAP) + itemWidth,
                                itemHeight
                            )
                            child.alpha = 0F
                            child.scaleX = 0F
                            child.scaleY = 0F
                        }
                    }
                }
            }
        }
    }

    /**
     * The real size always comes from the exact measure in measureItem.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }

    /**
     * Recycled views keep the alpha and scale set in earlier frames, so every item that is not
     * animating is restored to full size and opacity.
     */
    private fun resetView(child: View?) {
        child?.alpha = 1f
        child?.scaleX = 1f
        child?.scaleY = 1f
    }

    /**
     * Mode and pivot are stored first because every animator frame triggers a layout that reads
     * them. Expand runs progress from 0 to 1 and collapse from 1 to 0, linearly over 1000 ms. Any
     * other mode only stores the fields and requests no layout.
     */
    fun startAnimation(animationMode: Int, pivotPosition: Int) {
        mode = animationMode
        pivotIndex = pivotPosition

        if (animationMode == MODE_EXPAND) {
            val valueAnimatorExpand = ValueAnimator.ofFloat(0f, 1f)
            valueAnimatorExpand.interpolator = LinearInterpolator()
            valueAnimatorExpand.addUpdateListener(ExpandAnimatorListener(this))
            valueAnimatorExpand.duration = 1000L
            valueAnimatorExpand.start()
        } else if (animationMode == MODE_COLLAPSE) {
            val valueAnimatorExpand = ValueAnimator.ofFloat(1f, 0f)
            valueAnimatorExpand.interpolator = LinearInterpolator()
            valueAnimatorExpand.addUpdateListener(CollapseAnimatorListener(this))
            valueAnimatorExpand.duration = 1000L
            valueAnimatorExpand.start()
        }
    }

    private fun measureItem(view: View) {
        view.measure(
            MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * onExpanded runs once an expand reaches 1. remove receives the pivot index once a collapse
     * reaches 0, before the manager goes idle.
     */
    interface LayoutAnimationListener {
        fun onExpanded()
        fun remove(pivotIndex: Int)
    }

    companion object {
        const val MODE_EXPAND = 1
        const val MODE_COLLAPSE = 2
        const val MODE_IDLE = 3
        /**
         * This is in raw pixels, not converted from dp, and is subtracted from the item width to
         * give the step between item lefts.
         */
        private const val OFFSET_GAP = 15
    }
}
