/*
 * Reverses RecyclerView child drawing order: with 4 children, draw step 0 draws child 3.
 */
package com.evernote.ui.note.noteversion

import androidx.recyclerview.widget.RecyclerView

internal object ReverseDrawingOrderCallback : RecyclerView.ChildDrawingOrderCallback {

    override fun onGetChildDrawingOrder(childCount: Int, i: Int): Int {
        return childCount - 1 - i
    }

}
