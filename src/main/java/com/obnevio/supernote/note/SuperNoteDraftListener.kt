/*
 * Answers every draft-save callback (failure, background sync start, finish, result and
 * completion) with the same call to the fragment's showFreeTrialToast.
 */
package com.obnevio.supernote.note

import com.evernote.note.composer.draft.Draft
import save.SaveResult

class SuperNoteDraftListener(private val fragment: SuperNoteFragment) : Draft.DraftResultCallback {
    override fun onSaveFailed() {
        fragment.showFreeTrialToast()
    }

    override fun onBgSyncStarted(result: String?) {
        fragment.showFreeTrialToast()
    }

    override fun onSaveFinished() {
        fragment.showFreeTrialToast()
    }

    /**
     * The SaveResult is never read, so a null result is handled like any other.
     */
    override fun onResult(result: SaveResult?) {
        fragment.showFreeTrialToast()
    }

    override fun onComplete() {
        fragment.showFreeTrialToast()
    }
}
