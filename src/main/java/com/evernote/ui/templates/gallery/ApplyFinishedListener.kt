/*
 * Reports the end of a personal template apply to the template gallery fragment. It logs the
 * outcome and sends the success flag and any error message back over the bridge. On success it
 * then opens the new note, or finishes with the note result when the apply targeted a space.
 */
package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import app.bridge.ApplyTemplatesFinishedArgument
import app.bridge.ApplyTemplatesFinishedErrorInfo
import logging.Logger2

class ApplyFinishedListener(private val fragment: TemplateGalleryFragment) :
    PersonalTemplateApplier.ApplyResultCallback {

    override fun onResult(success: Boolean, noteGuid: String?, errorMessage: String?, applyingToSpace: Boolean, linked: Boolean) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "apply template finished, success=$success, noteGuid=$noteGuid, error=$errorMessage")
        }
        val errorInfo = ApplyTemplatesFinishedErrorInfo(1, errorMessage)
        // The returned Single is subscribed with no handlers, so the send's own outcome is
        // ignored. The error info is built even when the apply succeeds.
        fragment.commandDispatcher.sendPayload(
            ApplyTemplatesFinishedArgument(
                success,
                errorInfo
            )
        ).subscribe()
        if (success) {
            // Posting makes the navigation run on the fragment's main handler, whatever thread
            // delivered the result.
            fragment.mainHandler.post {
                if (!applyingToSpace) {
                    fragment.openNote(TemplateNoteApplyResult(noteGuid, applyingToSpace, linked))
                } else {
                    fragment.finishWithNoteResult(noteGuid, linked)
                }
            }
        }
    }
}
