/*
 * Passes each emitted sort order to the fragment's setFolderName; a null order throws at the
 * non-null assertion.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.SortOrder
import io.reactivex.functions.Consumer

internal class FragmentOrderConsumer(private val fragment: WorkspaceDetailFragment)
    : Consumer<SortOrder?> {
    override fun accept(t: SortOrder?) {
        fragment.setFolderName(t!!)
    }
}
