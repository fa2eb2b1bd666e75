/*
 * Receives layout manager animation callbacks for the portrait list: after expansion it refreshes
 * the adapter and re-lays out the recycler view, and on removal it drops that index from the
 * adapter's portraits.
 */
package com.evernote.ui.note

import logging.Logger2
class PortraitLayoutCallback(val fragment: NoteRtePortraitFragment) : RtePortraitLayoutManager.LayoutAnimationListener {

    override fun onExpanded() {
        Logger2.d("##### AwarenessChangeEvent callback addFinish")
        NoteRtePortraitFragment.getAdapter(fragment).notifyDataSetChanged()
        NoteRtePortraitFragment.getPortraitRecyclerView(fragment)
            .requestLayout()
    }

    override fun remove(position: Int) {
        Logger2.d("##### AwarenessChangeEvent callback position = $position")
        // Positions past the end are ignored; e.g. with 3 portraits, position 3 returns early.
        if (position > NoteRtePortraitFragment.getAdapter(fragment).portraits.size - 1)
            return
        NoteRtePortraitFragment.getAdapter(fragment).portraits.run {
            removeAt(position)
            NoteRtePortraitFragment.getAdapter(fragment).notifyDataSetChanged()
        }
    }
}
