package com.obnevio.velvitra.request

import app.velvitra.VelviTraNoteStore
import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap

/**
 * The last note listing of each space notebook (keyed by notebook guid) for the running process,
 * and the local removal of notes that left a space (trashed or archived on the server).
 */
class VelviTraNoteCacheManager private constructor() {

    private class Entry(val spaceId: String, val info: Any)

    private val notebookNotes = ConcurrentHashMap<String, Entry>()

    /** Keeps the listing [info] of [notebookId] in space [spaceId]. */
    fun saveSpaceNotesInfo(notebookId: String, spaceId: String, info: Any) {
        notebookNotes[notebookId] = Entry(spaceId, info)
    }

    /** Forgets the listing of [notebookId]. */
    fun removeNotebook(notebookId: String) {
        notebookNotes.remove(notebookId)
    }

    /**
     * Puts the local rows of [noteIds] in the space trash (is_active = 0); emits true when done.
     */
    fun deleteSpaceNotes(noteIds: Array<String>): Observable<Boolean> = Observable.fromCallable {
        val store = VelviTraNoteStore()
        for (noteId in noteIds) {
            store.moveToTrashByKey(noteId, "guid").blockingSubscribe()
        }
        true
    }

    companion object {
        private val instance = VelviTraNoteCacheManager()

        @JvmStatic
        fun getInstance(): VelviTraNoteCacheManager = instance
    }
}
