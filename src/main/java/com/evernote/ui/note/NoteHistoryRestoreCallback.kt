/*
 * Handles the service response to restoring a note from a history snapshot. A failure is logged
 * and shown as a long toast. A success records a tracking event carrying the note guid and user
 * id, then passes the fragment to CeNoteFragment.onRecoveryNoteSuccess.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import httpcallback.JsonCallback

/**
 * 恢复笔记为快照笔记的回调
 */
class NoteHistoryRestoreCallback(private val callback: NoteHistoryCallback) : JsonCallback() {

    override fun onFailure(code: Int, errorMessage: String?) {
        // The cast requires the supplied callback to be a FragmentHolderListener; any other
        // NoteHistoryCallback throws ClassCastException before the toast is shown.
        val currentNoteCallback = this.callback as FragmentHolderListener
        CeNoteFragment.logger.debug("###### saveHistoryNoteWithSnapShot onFailure", null)
        ToastUtils.makeToast(R.string.note_history_recover_failed, Toast.LENGTH_LONG).show()
    }

    override fun onSuccess(code: Int, message: String?) {
        val currentNoteCallback = this.callback as FragmentHolderListener
        CeNoteFragment.logger.debug("###### saveHistoryNoteWithSnapShot onSuccess", null)
        Tracker.trackEvent(
            "RTE",
            "restore_success",
            "",
            "note_id=" + currentNoteCallback.fragment.noteGuid + ",user_id=" + currentNoteCallback.fragment.account.userId
        )
        // the service took the restore: the note is saved with the version's body
        CeNoteFragment.onRecoveryNoteSuccess(currentNoteCallback.fragment)
    }

}
