/*
 * Click handler on a row's preview that opens the more-options menu for its material, passing
 * along the clicked view.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

internal class MaterialPreviewClickListener(private val adapter: LibraryListFragment.MaterialListAdapter,
                                            private val material: Material)
    : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.fragment.showMaterialMoreOptions(v, material)
    }
}
