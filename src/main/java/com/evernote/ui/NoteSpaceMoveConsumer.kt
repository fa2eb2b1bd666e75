/*
 * Receives a note's parent space id and moves the note into a notebook in the target space through
 * the shared SpaceNoteService. It reports through a MoveToVelviTraCallback that is given this
 * consumer. If the parent space equals spaceId, the note goes through moveNotesToNotebook as a
 * batch of one. Otherwise, moveNote moves it across spaces. pendingMoves, personalNotebookGuid and
 * movedNotes are not read here.
 */
package com.evernote.ui

import android.text.TextUtils
import com.obnevio.velvitra.request.SpaceNoteService
import io.reactivex.functions.Consumer

class NoteSpaceMoveConsumer(
    val fragment: NoteListFragment,
    val noteId: String,
    val spaceId: String,
    val notebookGuid: String?,
    val pendingMoves: HashMap<String, Boolean>,
    val personalNotebookGuid: String?,
    val movedNotes: HashMap<String, String>
) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(o: Any) {

        // A value that is not a String throws ClassCastException here.
        val parentSpaceId = o as String

        NoteListFragment.LOGGER.info("coop_space: start to move note from personal notebook to co_space. noteId : $noteId", null)
        if (SpaceNoteService.getInstance() == null) {
            synchronized(SpaceNoteService::class.java) {
                SpaceNoteService.setInstance(SpaceNoteService())
            }
        }
        val spaceNoteService = SpaceNoteService.getInstance()

        val isSameSpace = TextUtils.equals(parentSpaceId, spaceId)
        val callback = MoveToVelviTraCallback(this)
        if (isSameSpace) {
            // On this path notebookGuid must be non-null or the !! throws, while moveNote below
            // accepts it as null.
            spaceNoteService!!.moveNotesToNotebook(spaceId, arrayOf(noteId), notebookGuid!!, callback)
        } else {
            spaceNoteService!!.moveNote(spaceId, noteId, notebookGuid, callback)
        }
    }
}
