package repository

import app.quatelin.NoteLoader
import app.quatelin.QuateLinRepository

/**
 * The note screen's default [NoteLoader]: the published-note operations of [QuateLinRepository],
 * plus [load], which asks whether the note is published and hands the answer to the callback.
 */
class DefaultNoteLoader(private val repository: NoteLoader = QuateLinRepository()) : NoteLoader by repository {

    fun load(noteGuid: String, callback: (Boolean) -> Any?) {
        repository.checkNoteExists(noteGuid) { result ->
            callback(result)
            ""
        }
    }
}
