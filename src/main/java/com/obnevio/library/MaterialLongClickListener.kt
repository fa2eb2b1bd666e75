/*
 * Outside edit mode, a long press enters edit mode, toggles the pressed material's selection,
 * redraws that row and refreshes the list. Inside edit mode it does nothing.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.ui.MaterialUtils

/**
 * 列表长按事件.
 */
internal class MaterialLongClickListener(
    private val adapter: LibraryListFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        if (!adapter.fragment.isEditMode) {
            adapter.fragment.enterEditMode()
            MaterialUtils.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.callRefreshList()
        }
        // Returns false in both cases, so the long press is reported as not consumed.
        return false
    }

}
