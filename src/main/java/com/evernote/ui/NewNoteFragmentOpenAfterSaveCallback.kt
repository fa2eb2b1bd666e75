/*
 * Draft result callback that, after a save, posts a task on the fragment's handler to open the
 * attachment in the gallery at an index or directly. onComplete and onSaveFinished always post
 * that task and onSaveFailed does nothing. onResult posts it only for status 1 or 2; any other
 * status, or a null result, posts a task that only hides progress.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.draft.Draft.DraftResultCallback
import save.SaveResult

internal open class NewNoteFragmentOpenAfterSaveCallback(internal val fragment: NewNoteFragment<*>, internal val useGallery: Boolean, internal val uri: Uri?, internal val index: Int) : DraftResultCallback {
    override fun onComplete() {

        postContinuation()
    }

    override fun onSaveFailed() {}

    override fun onSaveFinished() {
        postContinuation()
    }

    override fun onResult(saveResult: SaveResult?) {
        // Only a result with status 1 or 2 continues; anything else just hides the progress.
        var locked = false
        if (saveResult != null && (saveResult.status == 2 || saveResult.status == 1)) {
            locked = true
        }
        if (locked) {
            postContinuation()
        } else {
            fragment.mHandler.post(NewNoteFragmentOpenAfterSaveCancel(this))
        }
    }

    protected fun postContinuation() {
        fragment.mHandler.post(NewNoteFragmentOpenAfterSaveTask(this))
    }

    override fun onBgSyncStarted(s: String?) {}
}
