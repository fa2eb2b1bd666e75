/*
 * Reserves a gap of height pixels below each item except the last, then paints that gap under
 * every attached child in onDraw. The gap's left and right insets, measured inside the parent's
 * padding, are filled with the background paint and the middle with the divider paint. Both
 * methods apply the same rule, adapter position in 0 until last, so the reserved space and the
 * painted space match.
 */
package com.evernote.task.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider under every row but the last: a line of heightDp in the divider colour, inset by
 * paddingLeftDp / paddingRightDp, with the insets filled in the background colour.
 */
class TaskNoteSearchItemDecoration(
    context: Context?,
    @ColorRes dividerColor: Int,
    @ColorRes backgroundColor: Int,
    heightDp: Float,
    paddingLeftDp: Int,
    paddingRightDp: Int
) : RecyclerView.ItemDecoration() {

    /**
     * A null context falls back to density 1 here and to colour 0 for both paints below.
     */
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    /**
     * Rounds to the nearest pixel but never below 1, e.g. 0.33 dp at density 1 gives 0.83,
     * truncated to 0, then clamped to 1.
     */
    private val height = Math.max(1, (heightDp * density + 0.5f).toInt())
    private val paddingLeft = (paddingLeftDp * density + 0.5f).toInt()
    private val paddingRight = (paddingRightDp * density + 0.5f).toInt()
    private val dividerPaint = Paint().apply {
        color = if (context != null) ContextCompat.getColor(context, dividerColor) else 0
    }
    private val backgroundPaint = Paint().apply {
        color = if (context != null) ContextCompat.getColor(context, backgroundColor) else 0
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter or an empty one, last is -1 and the range 0 until -1 is empty, so no
        // item gets a gap.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // A view being removed reports NO_POSITION (-1), which falls outside the range and gets no
        // gap.
        outRect.set(0, 0, 0, if (position in 0 until last) height else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position !in 0 until last) continue
            // The strip starts at the child's bottom edge, inside the bottom offset reserved by
            // getItemOffsets.
            val top = child.bottom.toFloat()
            val bottom = top + height
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.paddingLeft + paddingLeft).toFloat(), bottom, backgroundPaint)
            c.drawRect((parent.width - parent.paddingRight - paddingRight).toFloat(), top, (parent.width - parent.paddingRight).toFloat(), bottom, backgroundPaint)
            c.drawRect((parent.paddingLeft + paddingLeft).toFloat(), top, (parent.width - parent.paddingRight - paddingRight).toFloat(), bottom, dividerPaint)
        }
    }
}
