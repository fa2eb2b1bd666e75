/*
 * Checks on a background thread whether the open note changed on the server, and if so has the
 * fragment refresh or reload it on the UI thread. Checking stops when the content class is
 * NO_SMART_UPDATE, the note is dirty, or awaitEditorChanges(25) returns true. Otherwise the task
 * downloads the note and compares update sequence numbers, then content hashes. The nested
 * runnables carry the outcome back through fragment.postOnUi. A failure reloads the note only when
 * reloadOnFailure is set.
 */
package com.evernote.ui.note

import android.text.TextUtils
import content.ContentClass
import app.syvotro.NoteSyncHelper

internal class SmartNoteUpdateTask(private val fragment: SingleNoteFragment, private val reloadOnFailure: Boolean) :
    Runnable {
    override fun run() {
        try {
            // A note without a guid returns at once, so nothing is posted and the editor is not
            // marked ready.
            val guid: String = fragment.getNoteGuid() ?: return
            // The note's local state (content class, dirty flag, USN) comes from the note helper.
            val syncState = fragment.getAccount().notes()
            val linkedNotebookGuid = fragment.linkedNotebookGuid
            // A non-null linked notebook guid selects the linked-note lookups in every helper call
            // below.
            val isLinked = linkedNotebookGuid != null
            if (!TextUtils.equals(
                    syncState.getContentClassValue(guid, isLinked),
                    ContentClass.NO_SMART_UPDATE.value
                )
            ) {
                if (!syncState.isNoteDirty(guid, isLinked) &&
                    !fragment.awaitEditorChanges(25)
                ) {
                    val note = NoteSyncHelper.getInstance().downloadNote(fragment.getAccount(), guid)
                    val currentUsn = syncState.getCurrentUsn2(guid, isLinked)
                    // Equal numbers mean the local copy is current, so the editor is marked ready
                    // directly on this thread without posting anything.
                    if (note.updateSequenceNum == currentUsn) {
                        fragment.onEditorReady()
                    } else {
                        // Equal hashes let the result runnable refresh the content in place;
                        // different hashes make it reload the note.
                        val bSameContent = note.getContentHash().contentEquals(
                            fragment.computeContentHash()
                        )
                        SingleNoteFragment.logger.debug(
                            "smartNoteUpdate: refresh, server usn =" + note
                                .updateSequenceNum + " currentUsn = " + currentUsn + " bSameContent=" + bSameContent,
                            null
                        )
                        fragment.postOnUi(
                            SmartNoteUpdateResultRunnable(
                                this,
                                bSameContent
                            )
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            // Any Throwable ends here, including one from the download; without reloadOnFailure,
            // nothing reaches the UI.
            SingleNoteFragment.logger.error("smartNoteUpdate: fail", t)
            if (reloadOnFailure) {
                fragment.postOnUi(SmartNoteUpdateFailedRunnable(this))
            }
        }
    }

    private class SmartNoteUpdateResultRunnable(
        private val task: SmartNoteUpdateTask,
        private val bSameContent: Boolean
    ) : Runnable {
        override fun run() {
            if (bSameContent) {
                task.fragment.refreshContent()
                // When reloadOnFailure is set, the editor is not marked ready after the refresh.
                if (!task.reloadOnFailure) {
                    task.fragment.onEditorReady()
                }
            } else {
                task.fragment.loadNoteIfNeeded()
            }
        }
    }

    private class SmartNoteUpdateFailedRunnable(private val task: SmartNoteUpdateTask) : Runnable {
        override fun run() {
            task.fragment.loadNoteIfNeeded()
        }

    }
}
