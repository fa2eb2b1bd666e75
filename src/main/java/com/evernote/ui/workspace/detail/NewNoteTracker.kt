/*
 * Consumer that records a successful "new-note-click" tracker event, but only when the received
 * item, cast to a workspace data object, reports that it has no content.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.util.AppComponents
import io.reactivex.functions.Consumer

private class NewNoteTracker(private val viewModel: WorkspaceDetailViewModel) : Consumer<Any> {

    override fun accept(data: Any) {
        if ((data as WorkspaceDataObject).hasNoContent()) {
            AppComponents.tracker().trackEvent(
                    "new-note-click",
                    "success",
                    "1"
            )
        }
    }
}
