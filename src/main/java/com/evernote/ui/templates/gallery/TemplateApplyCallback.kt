/*
 * Handles the outcome of applying a template in the gallery. Every call first tells the web side
 * that applying has finished. On success, it then posts work to the fragment's main handler, which
 * chooses where to go by the concrete result type. Notebook results open their first note and post
 * the notebook on the RxBus. Space results and space notes finish the screen with the result, and
 * other notes open in place. On failure, only a space result with error code 11035 leads anywhere,
 * to the space-count paywall, and every other failure ends after the notification.
 */
package com.evernote.ui.templates.gallery

import app.bridge.ApplyTemplatesFinishedArgument
import app.bridge.ApplyTemplatesFinishedErrorInfo
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult
import com.evernote.util.AppComponents
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.rxbus.RxBus

class TemplateApplyCallback(private val fragment: TemplateGalleryFragment) : TemplateApplier.ApplyResultCallback {
    override fun onResult(
        success: Boolean, errorMessage: String?,
        applyResult: TemplateApplyResult?
    ) {
        // This is sent for every result, success or not, before any navigation; the error info
        // always carries code 1 together with the message, which may be null.
        fragment.commandDispatcher.sendPayload(ApplyTemplatesFinishedArgument(success, ApplyTemplatesFinishedErrorInfo(1, errorMessage))).subscribe()
        if (success) {
            fragment.mainHandler.post(Runnable {
                // The branches are tested in order and at most one runs, so a null result or a
                // type not listed here does nothing.
                if (applyResult is TemplateNotebookApplyResult) {
                    // The notebook's first note is opened as a non-space note, keeping that note's
                    // super-note flag.
                    fragment.openNote(
                        TemplateNoteApplyResult(
                            applyResult.firstNoteGuid,
                            false,
                            applyResult.isFirstNoteSuperNote
                        )
                    )
                    // The home screen hears about the notebook only when its guid is non-null; the
                    // posted bean holds that guid and the default account's personal-notebook
                    // intent for it and its name.
                    applyResult.notebookGuid?.let {
                        val account = AppComponents.defaultAccount()
                        val homeRxBusBean = HomeRxBusBean()
                        homeRxBusBean.notebookGuid = it
                        homeRxBusBean.intent =
                            account.notebookUtil.getPersonalNotebookIntent(
                                it,
                                applyResult.notebookName
                            )
                        RxBus.getInstance().post(homeRxBusBean)
                    }
                } else if (applyResult is TemplateSpaceApplyResult) {
                    fragment.finishWithSpaceResult(applyResult)
                } else if (applyResult is TemplateNoteApplyResult) {
                    // Space notes leave the gallery with the note's guid and super-note flag
                    // instead of opening in this screen.
                    if (!applyResult.isSpaceNote) {
                        fragment.openNote(applyResult)
                    } else {
                        fragment.finishWithNoteResult(
                            applyResult.noteGuid, applyResult
                                .isSuperNote
                        )
                    }
                } else if (applyResult is TemplateSpaceNotebookApplyResult) {
                    // A notebook created in a space also finishes the screen, but it passes its
                    // first note rather than the notebook itself.
                    fragment.finishWithNoteResult(
                        applyResult.firstNoteGuid,
                        applyResult.isFirstNoteSuperNote
                    )
                }
            })
        } else {
            // On failure, only space results are inspected; a null error code or any code other
            // than 11035 leads to nothing further.
            if (applyResult is TemplateSpaceApplyResult) {
                val errorCode = applyResult.errorCode
                if (errorCode != null) {
                    // Space count limit reached: show the space paywall
                    if (errorCode != null && errorCode == 11035) {
                        CooperationSpacePaywallActivity.start(
                            fragment.context,
                            PayWallType.PAY_WALL_TYPE_SPACE_COUNT, -1
                        )
                    }
                }
            }
        }
    }

}
