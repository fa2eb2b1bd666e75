/*
 * Tapping this view makes the owning list fragment reset its search.
 */
package com.obnevio.library

import android.view.View

class ActionClickListener(private val fragment: LibraryListFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.callResetSearch()
    }
}
