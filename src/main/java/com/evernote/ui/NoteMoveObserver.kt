/*
 * Collects note and result maps from a stream, then on completion moves each collected note out of
 * its space into the notebook given by the intent's "EXTRA_NB_GUID" extra. onNext fills the shared
 * notes and results maps, and onComplete reads them, so moves start only after the stream ends.
 * Each move is asynchronous and reports to a MoveFromVelviTraCallback that shares movedNotes and
 * the notesToMove copy. The fragment then gets the intent and the collected results.
 */
package com.evernote.ui

import android.content.Intent
import app.composer.ComposerUtils
import com.obnevio.velvitra.request.SpaceNoteService
import kotlin.Pair as Pair2

class NoteMoveObserver(
    private val fragment: NoteListFragment,
    private val notes: HashMap<String, String>,
    private val results: HashMap<String, String>,
    private val intent: Intent?
): ComposerUtils() {

    override fun onComplete() {
        if (intent != null) {
            val notebookGuid = intent.getStringExtra("EXTRA_NB_GUID")
            // The callbacks get this copy rather than the caller's notes map.
            val notesToMove = HashMap(notes)
            val movedNotes = HashMap<String, String>()
            NoteListFragment.LOGGER.info("coop_space: start to move note from co_space to personal notebook. ", null)
            for (entry in notesToMove.entries) {
                NoteListFragment.LOGGER.info("coop_space: start to move note from co_space to personal notebook. noteId : " + entry.key, null)
                // Creates the shared service instance if none has been set yet.
                if (SpaceNoteService.getInstance() == null) {
                    synchronized(SpaceNoteService::class.java) {
                        SpaceNoteService.setInstance(SpaceNoteService())
                    }
                }
                val spaceNoteService = SpaceNoteService.getInstance()!!
                // The map value goes first and the key third; for example, key "n1" mapped to "s1"
                // calls moveNoteFromSpace("s1", notebookGuid, "n1", ...).
                spaceNoteService.moveNoteFromSpace("${entry.value}", notebookGuid, "${entry.key}",
                        MoveFromVelviTraCallback(fragment, movedNotes, entry, notesToMove))
            }
        }
        // This runs even when intent is null, and it runs as soon as the moves have been started,
        // not after their callbacks finish.
        fragment.handleNotebookIntent(intent, results)
    }

    override fun onNext(o: Any) {
        // The unchecked cast expects each item to be a kotlin.Pair of two maps. Keys that repeat
        // across items are overwritten by the later item in putAll.
        val pair = o as Pair2<Map<String, String>, Map<String, String>>
        notes.putAll(pair.first)
        results.putAll(pair.second)
    }
}
