/*
 * Calls the fragment's showSortDialog when the list header is clicked.
 */
package com.obnevio.library

import android.view.View

internal class MaterialHeaderClickListener(
    private val adapter: LibraryListFragment.MaterialListAdapter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.fragment.showSortDialog()
    }

}
