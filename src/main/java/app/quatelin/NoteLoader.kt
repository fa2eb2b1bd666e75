package app.quatelin

/** Published-note operations of the note screen (see [QuateLinRepository]). */
interface NoteLoader {

    /** Takes a published note down; exactly one of the two actions runs when the server answers. */
    fun unpublishNote(auth: String, noteGuid: String, onSuccess: () -> String, onFailure: (String) -> String)

    /** Tells [callback] whether the note is published. */
    fun checkNoteExists(noteGuid: String, callback: (result: Boolean) -> String)
}
