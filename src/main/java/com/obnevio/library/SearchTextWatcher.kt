/*
 * Shows the fragment's search icon only while the search field holds non-blank text. Null, empty
 * or whitespace-only text hides it.
 */
package com.obnevio.library

import android.text.Editable
import android.view.View
import com.evernote.ui.widget.SimpleTextWatcher

class SearchTextWatcher(val fragment: LibraryListFragment) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrBlank()) {
            fragment.searchIcon?.visibility = View.GONE
        } else {
            fragment.searchIcon?.visibility = View.VISIBLE
        }
    }

}
