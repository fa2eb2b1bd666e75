package com.evernote.ui.note.noteversion

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Layout manager of the editor-portrait strips in the version history (one row per version, and
 * the header of a version's detail). Callers set the orientation to horizontal. Portraits overlap
 * by a third of their width, so the strip stays short; callers draw them in reverse order so the
 * first portrait is on top.
 */
class PortraitLayoutManager(context: Context?) : LinearLayoutManager(context) {

    override fun layoutDecoratedWithMargins(child: android.view.View, left: Int, top: Int, right: Int, bottom: Int) {
        if (orientation != HORIZONTAL) {
            super.layoutDecoratedWithMargins(child, left, top, right, bottom)
            return
        }
        val position = getPosition(child)
        val shift = (right - left) / 3 * position
        super.layoutDecoratedWithMargins(child, left - shift, top, right - shift, bottom)
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
}
