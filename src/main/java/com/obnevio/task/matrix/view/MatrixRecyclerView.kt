/*
 * A RecyclerView that keeps the current drag source and last drop target as weak references in
 * state shared by every instance, and clears both when any instance leaves the window. On a press
 * it does not intercept when the touch lands inside the nested list of the item under the finger.
 * That nested list is taken to be the item's second child, at index 1.
 */
package com.obnevio.task.matrix.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class MatrixRecyclerView : RecyclerView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    private val childRect = Rect()

    companion object {
        /**
         * 保存拖动的来源
         */
        private var dragSourceRef: WeakReference<View>? = null

        private var lastTargetRef: WeakReference<View>? = null

        fun getLastTargetRef(): WeakReference<View>? {
            return lastTargetRef
        }

        fun getDragSourceRef(): WeakReference<View>? {
            return dragSourceRef
        }

        fun setLastTargetRef(viewRef: WeakReference<View>?) {
            this.lastTargetRef = viewRef
        }

        fun setDragSourceRef(viewRef: WeakReference<View>?) {
            this.dragSourceRef = viewRef
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lastTargetRef = null
        dragSourceRef = null
    }

    /**
     * 按下点落在子项内部的列表中时不拦截，交由该列表处理触摸事件
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        runCatching {
            if (e.action == MotionEvent.ACTION_DOWN) {
                // Resetting first means that when there is no child or no nested list, the rect
                // stays empty and the contains check below fails.
                childRect.set(0, 0, 0, 0)
                // Raw screen coordinates are used because they are compared with the nested list's
                // global visible rect, not with this view's local coordinates.
                val x = e.rawX
                val y = e.rawY
                // If the child is not a ViewGroup, or its second child is not a RecyclerView, the
                // cast throws; runCatching swallows it and normal interception follows.
                val child: ViewGroup? = findChildViewUnder(e.x, e.y) as ViewGroup?
                val childRecyclerView = child?.getChildAt(1) as RecyclerView?
                childRecyclerView?.getGlobalVisibleRect(childRect)
                if (childRect.contains(x.toInt(), y.toInt())) {
                    // This stops this list and its ancestors from intercepting the rest of the
                    // gesture, so the nested list keeps the scroll.
                    requestDisallowInterceptTouchEvent(true)
                    return false
                }
            }
        }
        // This is reached for non-press actions, for presses outside the nested list, and after
        // any swallowed exception.
        return super.onInterceptTouchEvent(e)
    }
}
