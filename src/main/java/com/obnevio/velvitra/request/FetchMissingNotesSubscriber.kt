/*
 * Finds notes listed in shared spaces owned by other users that have no matching local note row.
 * It appends each one as a VelviTraNote to the supplied list and emits that list as the Single
 * result.
 */
package com.obnevio.velvitra.request

import android.database.Cursor
import android.text.TextUtils
import app.share3.VelviTraNote
import org.jetbrains.anko.info
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class FetchMissingNotesSubscriber constructor(
        private val manager: VelviTraNoteSyncManager,
        private val list: ArrayList<VelviTraNote>) : SingleOnSubscribe<List<VelviTraNote>> {
    override fun subscribe(emitter: SingleEmitter<List<VelviTraNote>>) {
        var cursor: Cursor? = null
        try {
            // The LEFT JOIN leaves note_id null when co_space_note has a guid with no notes row,
            // while the inner join on co_space with the owner filter keeps only spaces the current
            // user does not own.
            cursor = manager.account.databaseHelper!!.readableDatabase.rawQuery(
                    "SELECT co_space_note.guid AS space_share_note_id , co_space_note.space_id AS space_share_note_space_id , notes.guid AS note_id, notes.usn FROM co_space_note LEFT JOIN notes ON co_space_note.guid=notes.guid JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space.owner_user_id!=?;",
                    arrayOf(manager.account.getUserId().toString()))
            if (cursor != null) {
                manager.info { "${manager.logTag}:: fetchMissingVelviTraNotes size ${cursor.count}." }
                while (cursor.moveToNext()) {
                    val spaceShareNoteId = cursor.getString(cursor.getColumnIndex("space_share_note_id"))
                    val spaceShareNoteNoteId = cursor.getString(cursor.getColumnIndex("note_id"))
                    // Keeps only rows with a shared-note guid but no local note: guid present with
                    // note_id null is added, and both present is skipped.
                    if (!TextUtils.isEmpty(spaceShareNoteId) && TextUtils.isEmpty(spaceShareNoteNoteId)) {
                        val space_id = cursor.getString(cursor.getColumnIndex("space_share_note_space_id"))

                        list.add(VelviTraNote(spaceShareNoteId, space_id))
                    }
                }
            }
        } catch (exception: Exception) {
            manager.info { "${manager.logTag}:: fetchNoteGuidMissingDownload got an exception: $exception." }
        } finally {
            cursor?.close()
        }
        // This also runs after a caught exception, so subscribers get whatever rows were added
        // before the failure, plus anything already in the passed list.
        emitter.onSuccess(list)
    }
}
