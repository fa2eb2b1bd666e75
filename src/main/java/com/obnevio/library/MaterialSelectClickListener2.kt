/*
 * Row click handler. In edit mode it toggles this material's selection, redraws the row and
 * refreshes the list. Outside edit mode it opens the material, but only when hasLocalFile is set.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.ui.MaterialUtils

internal class MaterialSelectClickListener2(private val adapter: LibraryListFragment.MaterialListAdapter,
                                            private val material: Material,
                                            private val position: Int)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        if (adapter.fragment.isEditMode) {

            MaterialUtils.toggleSelection(material)
            adapter.notifyItemChanged(position)

            adapter.fragment.callRefreshList()
        } else {
            if (material.hasLocalFile) {
                adapter.fragment.openMaterial(material)
            }
        }
    }
}
