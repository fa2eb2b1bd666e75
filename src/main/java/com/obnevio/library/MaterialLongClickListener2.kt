/*
 * Long-press handler for a list row. Outside edit mode it refreshes from the database, toggles
 * this row's selection, redraws only that row and then refreshes the list.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.ui.MaterialUtils

internal class MaterialLongClickListener2(private val adapter: LibraryListFragment.MaterialListAdapter,
                                          private val material: Material,
                                          private val position: Int)
    : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        if (!adapter.fragment.isEditMode) {
            adapter.fragment.callRefreshFromDb()

            MaterialUtils.toggleSelection(material)
            adapter.notifyItemChanged(position)

            adapter.fragment.callRefreshList()
        }
        // Returning false reports the long press as not consumed.
        return false
    }
}
