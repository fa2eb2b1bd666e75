/*
 * Passes the sort order picked in the sort dialog straight to the fragment's onSortTypeChanged,
 * ignoring the view argument.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.view.SortMaterialDialog
import library.ui.SortOrder

internal class SortMaterialCallback(
    private val fragment: LibraryListFragment
) : SortMaterialDialog.OnSortSelectedListener {

    override fun onSortSelected(view: View, sortOrder: SortOrder) {
        fragment.onSortTypeChanged(sortOrder)
    }
}
