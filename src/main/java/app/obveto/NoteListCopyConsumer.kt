/*
 * Copies each note in a space's active-note list into the current account by starting
 * DuplicateNoteAsyncTask. Only notes the account reports as dirty are copied. Each guid+USN pair
 * is copied at most once, because the key is recorded in VelviTraNoteSharer.duplicateGuids, which
 * VelviTraNoteSharer.NoteCopyConsumer also checks.
 */
package app.obveto

import android.app.Activity
import android.os.AsyncTask
import model.NoteItem
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.client.BaseAccount
import com.evernote.util.AppComponents
import com.evernote.util.UpdateGuidLocks

internal class NoteListCopyConsumer(private val account: BaseAccount) : io.reactivex.functions.Consumer<List<NoteItem>> {

    override fun accept(noteItemList: List<NoteItem>) {
        val notes = account.notes()
        for (noteItem in noteItemList) {
            val guid = noteItem.guid
            val linkedNote = notes.isLinkedNote(guid)
            // Notes that are not dirty are skipped entirely and never get a key recorded.
            if (!notes.isNoteDirty(guid, linkedNote)) {
                continue
            } else {
                val usn = notes.getUsn(guid)
                var isDup = false
                // The key is the guid with the USN appended; guid "n1" with USN 7 gives "n17". A
                // later USN for the same note produces a new key, so the note can be copied again.
                for (s in VelviTraNoteSharer.duplicateGuids) {
                    if (s == guid.plus(usn)) {
                        isDup = true
                    }
                }
                if (!isDup) {
                    VelviTraNoteSharer.duplicateGuids.add(guid.plus(usn))
                } else {
                    continue
                }
                val nickName = account.info().displayName
                val updateGuid = UpdateGuidLocks.getInstance().getUpdateGuid(account, guid)
                // The task runs against whatever activity is visible at this moment, not one tied
                // to the account.
                val activity: Activity = AppComponents.visibility().currentActivity
                val notebookGuidForNote2 = notes.getNotebookGuidForNote2(guid, notes.isLinkedNote(guid))
                val isLinkedNote = notes.isLinkedNote(guid)
                val duplicateNoteAsyncTask = DuplicateNoteAsyncTask(
                    activity,
                    updateGuid,
                    notebookGuidForNote2,
                    isLinkedNote,
                    nickName,
                    false,
                    "",
                    "",
                    null
                )
                // Runs on the shared thread pool, so several notes in one list can be copied in
                // parallel.
                duplicateNoteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

}
