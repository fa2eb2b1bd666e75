/*
 * Connects drag gestures to the view model. Each move step reorders through moveItem and hands the
 * returned list to the adapter. When the drag ends, it clears the dragging item and reports the
 * last target position.
 */
package com.obnevio.task.matrix

import app.util2.Utils
import com.obnevio.task.matrix.helper.ItemMoveHelperCallback

/**
 * 四象限拖拽回调
 */
class QuadrantDragCallback(private val fragment: MatrixFragment) :
    ItemMoveHelperCallback.ItemMoveListenerAdapter() {
    /**
     * -1 means no move has happened since the last drag ended.
     */
    private var lastMovedPosition = -1

    override fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean {
        val newList = fragment.viewModel.moveItem(fromPosition, toPosition)
        with(fragment.quadrantAdapter) {
            replaceItem(newList)
            // replaceItem runs before notifyItemMoved so the adapter's data already matches the
            // move it announces.
            notifyItemMoved(fromPosition, toPosition)
        }
        lastMovedPosition = toPosition
        return true
    }

    override fun onDragFinished() {
        fragment.viewModel.setDraggingItem(null)
        Utils.trackEventWithPriority(
            "priority",
            "quadrant_drag",
            (lastMovedPosition + 1).toString(),
            -1
        )
        lastMovedPosition = -1
    }
}
