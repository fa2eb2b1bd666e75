/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper and hands the per-position
 * decisions and move handling to an optional ItemMoveListener. With no listener, long-press drag
 * is off, no item gets drag flags and no move is consumed. getMovementFlags records the position
 * it grants flags for, and clearView uses that record to call onDragFinished once, then resets it.
 * When shadowEnabled is set, onChildDrawOver fades the actively dragged view and paints a rounded
 * shadow that is clipped so it shows only outside the item. Swiping is disabled.
 */
package com.obnevio.task.matrix.helper

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import androidx.core.os.BuildCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.evernote.Evernote
import com.evernote.database.dao.DimensionUtil
import com.obnevio.evertask.R

class ItemMoveHelperCallback(private val listener:ItemMoveListener?) : ItemTouchHelper.Callback() {

    constructor():this(null)

    interface ItemMoveListener {
        fun isLongPressEnabled(): Boolean

        /** return move flags for drag action for adapterItemPositon */
        fun getDragFlags(position: Int): Int

        /** checked position is drag able or not */
        fun canDrag(position: Int): Boolean

        /**
         * called when finished moving/drag
         */
        fun onDragFinished()

        /**
         * Called when an item is moved
         * return true if the move operation is consumed by the listener, otherwise return false
         */
        fun onItemMoved(fromAdapterPosition: Int, toAdapterPosition: Int): Boolean
    }

    /**
     * Base that enables long press and allows dragging in all four directions at every position,
     * leaving onDragFinished and onItemMoved to the subclass.
     */
    abstract class ItemMoveListenerAdapter : ItemMoveListener {
        override fun isLongPressEnabled(): Boolean {
            return true
        }

        override fun getDragFlags(position: Int): Int {
            return ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        }

        override fun canDrag(position: Int): Boolean {
            return true
        }
    }

    /**
     * False by default, so onChildDrawOver adds nothing beyond the default drawing unless a caller
     * turns this on.
     */
    var shadowEnabled = false

    /**
     * Ten units converted to pixels on first use; the clip path and the shadow rect share it so
     * both curves match.
     */
    private val cornerRadius by lazy { DimensionUtil.toPx(Evernote.getInstance(), 10f) * 1F }

    /**
     * Blur of 30 with zero x and y offset, so the shadow spreads evenly on every side of the item.
     */
    private val shadowPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                // 设置阴影参数
                setShadowLayer(
                    30f,
                    0f, 0f,
                    Evernote.getInstance().getColor(R.color.evertime_color_cecedb_50)
                )
            }
    }
    /**
     * Path and rects are reused on every frame, so drawing allocates no new objects.
     */
    private val clipPath by lazy { Path() }
    private val tempRectF by lazy { RectF() }
    private val tempRect by lazy { Rect() }

    private fun drawShadow(c: Canvas, viewHolder: ViewHolder, dX: Float, dY: Float) {
        val itemView = viewHolder.itemView
        val top = itemView.top
        val left = itemView.left
        // Layout position plus measured size gives the item's resting bounds, which are then
        // shifted by the current drag translation.
        val bottom = top + itemView.measuredHeight
        val right = left + itemView.measuredWidth
        tempRect.set(left, top, right, bottom)
        tempRect.offset(dX.toInt(), dY.toInt())
        tempRectF.set(tempRect)
        clipPath.reset()
        clipPath.addRoundRect(tempRectF, cornerRadius, cornerRadius, Path.Direction.CCW)
        c.save()

        // clipOutPath is used on API 26 and later; older releases get the same exclusion through a
        // DIFFERENCE region op.
        if(BuildCompat.isAtLeastO()) {
            c.clipOutPath(clipPath)
        } else {
            c.clipPath(clipPath, Region.Op.DIFFERENCE)
        }

        // A transparent fill leaves only the shadow layer visible, and the item's own area is
        // already clipped out.
        shadowPaint.color = Color.TRANSPARENT
        // Grows the rect by 20 px on each side, e.g. a 100x50 item becomes 140x90, which leaves
        // room for the shadow ring.
        tempRect.inset(-20, -20)
        tempRectF.set(tempRect)

        c.drawRoundRect(tempRectF, cornerRadius, cornerRadius, shadowPaint)
        // Restoring drops the clip so later drawing on this canvas is not limited by it.
        c.restore()
    }

    override fun isLongPressDragEnabled() = listener?.isLongPressEnabled() ?: false

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        val position = viewHolder.absoluteAdapterPosition
        // dragPosition is set only when canDrag is true, so clearView reports onDragFinished only
        // for items that were allowed to move.
        val dragFlags = if (listener?.canDrag(position) == true) {
            val flags = listener.getDragFlags(position)
            dragPosition = position
            flags
        } else
            0
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
    }

    /**
     * A false result, including the no-listener case, tells ItemTouchHelper that the swap did not
     * happen.
     */
    override fun onMove(recyclerView: RecyclerView, fromHolder: ViewHolder, toHolder: ViewHolder) =
        listener?.onItemMoved(fromHolder.absoluteAdapterPosition, toHolder.absoluteAdapterPosition)
            ?: false

    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

    private var dragPosition = RecyclerView.NO_POSITION

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder){
        super.clearView(recyclerView, viewHolder)
            if (dragPosition != RecyclerView.NO_POSITION) {
                listener?.onDragFinished()
            }
            dragPosition = RecyclerView.NO_POSITION
    }

    override fun onChildDrawOver(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: ViewHolder?,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        if (shadowEnabled) {
            try {
                // Uses 0.9 alpha only while the finger is still dragging; during the release
                // animation or idle state the item gets full alpha back.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                    viewHolder?.let {
                        it.itemView?.alpha = 0.9F

                        drawShadow(c, it, dX, dY)
                    }
                }
                else {
                    c.drawColor(Color.TRANSPARENT)
                    viewHolder?.let {
                        it.itemView?.alpha = 1F
                    }

                }
            } catch (e:Throwable) {
                // drawing failures are ignored
            }
        }
    }
}
