/*
 * Handles a tap on a material row. In edit mode it toggles that material's selection, redraws the
 * row at the stored position and refreshes the list. Otherwise it opens the material only if it
 * has a local file, and ignores the tap if not.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import library.ui.MaterialUtils

/**
 * 单选点击事件.
 * 长按触发编辑模式下，点击别触发单选事件.
 */
internal class MaterialSelectClickListener(
    private val adapter: LibraryListFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) : View.OnClickListener {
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
