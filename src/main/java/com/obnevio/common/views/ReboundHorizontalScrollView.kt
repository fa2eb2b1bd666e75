/*
 * A HorizontalScrollView that lets a horizontal drag run past either edge by up to 100 px and
 * damps the movement. overScrollBy scales each horizontal delta before handing it to the base
 * class; vertical values pass through unchanged.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * ScrollView with Rebound Effect.
 */
class ReboundHorizontalScrollView : HorizontalScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val maxOverScrollDistance = 100
    private val overScrollRatio = 0.7f

    override fun overScrollBy(
        deltaX: Int, deltaY: Int,
        scrollX: Int, scrollY: Int,
        scrollRangeX: Int, scrollRangeY: Int,
        maxOverScrollX: Int, maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {

        // The delta is scaled by 0.7 and truncated, so 5 becomes 3 and -3 becomes -2.
        var realDeltaX = (deltaX * overScrollRatio).toInt()
        // A move that would land exactly on 0 keeps its full delta, so the view can reach the left
        // edge precisely.
        if (scrollX + deltaX == 0) {
            realDeltaX = deltaX
        }
        // This is true when scrollX + deltaX equals scrollRangeX, the right edge, which also keeps
        // the full delta.
        if (scrollX - scrollRangeX + deltaX == 0) {
            realDeltaX = deltaX
        }
        // maxOverScrollDistance replaces the caller's maxOverScrollX, capping overscroll at 100 px
        // on each side.
        return super.overScrollBy(realDeltaX, deltaY,
            scrollX, scrollY,
            scrollRangeX, scrollRangeY,
            maxOverScrollDistance, maxOverScrollY,
            isTouchEvent)
    }
}
