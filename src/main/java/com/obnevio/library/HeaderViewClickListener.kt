/*
 * On a header click, switches the material list between layout mode 1 and mode 2. It then scrolls
 * to the top, saves the new mode under the fragment's gaName and libraryFilter, and swaps the
 * header icon to match.
 */
package com.obnevio.library

import android.view.View
import library.ui.LibraryTrackerHolder
import library.ui.MaterialUtils

internal class HeaderViewClickListener(
    private val adapter: LibraryListFragment.MaterialListAdapter,
    private val holder: LibraryListFragment.HeaderHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Layout mode: 1 = grid, 2 = list
        when (adapter.fragment.selectedPosition) {
            // Going from grid to list attaches the linear manager, and notifyDataSetChanged
            // rebinds the items under it.
            1 -> {
                adapter.fragment.selectedPosition = 2
                adapter.fragment.recyclerView?.layoutManager =
                    adapter.fragment.linearLayoutManager
                adapter.fragment.materialAdapter?.notifyDataSetChanged()
            }
            2 -> {
                adapter.fragment.selectedPosition = 1
                adapter.updateSpanLayout()
            }
        }
        // This runs in every mode, so a value other than 1 or 2 is still saved and shown
        // unchanged.
        adapter.fragment.recyclerView?.scrollToPosition(0)
        LibraryTrackerHolder.layoutPrefs.saveViewType(
            adapter.fragment.gaName,
            adapter.fragment.libraryFilter,
            adapter.fragment.selectedPosition
        )
        holder.importGuideLayout.setImageResource(
            MaterialUtils.getViewTypeIcon(adapter.fragment.selectedPosition)
        )
    }

}
