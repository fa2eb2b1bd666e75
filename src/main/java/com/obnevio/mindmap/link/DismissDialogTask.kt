/*
 * Closes the shared insert-link dialog if it is showing and clears the shared reference; a failure
 * also clears it and is logged outside public builds.
 */
package com.obnevio.mindmap.link

import com.evernote.Evernote
import logging.Logger2

internal object DismissDialogTask : Runnable {
    override fun run() {
        runCatching {
            // A dialog that exists but is not showing keeps its reference.
            InsertLinkDialogManager.dialog?.run {
                if (isShowing) {
                    dismiss()
                    InsertLinkDialogManager.dialog = null
                }
            }
        }.onFailure { error ->
            InsertLinkDialogManager.dialog = null
            if (!Evernote.isPublicBuild() && Logger2.isLoggable(5, null)) {
                Logger2.log(5, null, error, "mind map log :" + "dismissShowingInsertLinkDialog error")
            }
        }
    }
}
