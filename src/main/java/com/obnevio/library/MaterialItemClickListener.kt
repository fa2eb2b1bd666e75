/*
 * A row tap opens the fragment's more-options menu for the material bound to this row, anchored on
 * the clicked view.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

class MaterialItemClickListener(private val adapter: LibraryListFragment.MaterialListAdapter, private val material: Material) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.fragment.showMaterialMoreOptions(v, material)
    }
}
