package notes

import android.content.Intent

/**
 * Reads the note an intent is about: its guid ("GUID" extra, or "NOTE_GUID" as the note list puts
 * it) and, for a note in a linked notebook, that notebook's guid ("LINKED_NB" extra).
 */
class NoteIntent private constructor(private val intent: Intent) {

    val noteGuid: String?
        get() = intent.getStringExtra("GUID") ?: intent.getStringExtra("NOTE_GUID")

    val linkedNotebookGuid: String?
        get() = intent.getStringExtra("LINKED_NB")

    val isLinked: Boolean
        get() = !linkedNotebookGuid.isNullOrEmpty()

    companion object {
        @JvmStatic
        fun of(intent: Intent): NoteIntent = NoteIntent(intent)
    }
}
