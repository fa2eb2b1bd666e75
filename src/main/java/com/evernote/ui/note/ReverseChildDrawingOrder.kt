/*
 * Draws RecyclerView children in reverse, so child 0 is drawn last and appears on top.
 */
package com.evernote.ui.note

import androidx.recyclerview.widget.RecyclerView

object ReverseChildDrawingOrder : RecyclerView.ChildDrawingOrderCallback {

    override fun onGetChildDrawingOrder(childCount: Int, i: Int): Int {
        return childCount - 1 - i
    }
}
