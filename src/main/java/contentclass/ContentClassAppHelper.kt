package contentclass

import android.content.Context
import android.content.Intent
import app.auth.Note
import com.evernote.note.composer.draft.MetaInfo
import content.ContentClass

/**
 * Hook for notes that belong to a companion app (a note "content class"): sync tells the app's
 * helper about notes it added, updated or merged. This program ships no companion apps, so no
 * content class has a helper.
 */
abstract class ContentClassAppHelper {

    /** How sync resolves a conflict for this app's notes (2 = keep both copies). */
    open fun getConflictPolicy(): Int = 2

    /** A note of this content class arrived from the service. */
    abstract fun onNoteAdded(notebookGuid: String?, note: Note, isBusiness: Boolean)

    /**
     * A note of this content class changed; state is 2 for an active note and 3 for a deleted
     * one, extra carries the notebook permissions or a notify flag.
     */
    abstract fun onNoteUpdated(oldGuid: String?, linkedNotebookGuid: String?, note: Note, state: Int, extra: Any?)

    /** Same as [onNoteUpdated], for notes written in bulk. */
    open fun handleNote(oldGuid: String?, linkedNotebookGuid: String?, note: Note, state: Int, extra: Any?) =
        onNoteUpdated(oldGuid, linkedNotebookGuid, note, state, extra)

    /** A local note of this content class was uploaded. */
    open fun onNoteSynced(oldGuid: String?, note: Note, uploaded: Boolean) {}

    /**
     * A copy of a note of this content class is being written (action 1: a duplicate); the app may
     * adjust the copy's metadata (its app data) before it is saved. Nothing by default.
     */
    open fun apply(metaInfo: MetaInfo, action: Int) {}

    /**
     * Reports the outcome of a request the companion app sent (ENOperationService): the request
     * type, an error code (0 = success) and the note's app data, with an optional result intent.
     * Nothing by default.
     */
    open fun sendResult(result: Intent?, contentClass: ContentClass, noteAppData: String?, requestType: Int, errorCode: Int) {}

    /**
     * A note of this content class was saved locally (saveMode as the draft's save mode); the app
     * is told instead of the note broadcast. Nothing by default.
     */
    open fun onNoteSaved(note: MetaInfo, saveMode: Int) {}

    /**
     * A save of this content class's note stopped early or repaired fields; status is the sync
     * status reported (9 = an exception). Nothing by default.
     */
    open fun updateSyncStatus(noteGuid: String?, contentClass: ContentClass, appData: String?, saveMode: Int, status: Int) {}

    /**
     * The intent that opens this content class's companion app on a note (ACTION_VIEW, typed by
     * the content class, as ContentClassAppLaunchActivity builds it); arguments left null are
     * left out, and the caller may add the note guid itself.
     */
    open fun createLaunchIntent(context: Context, noteGuid: String?, linkedNotebookGuid: String?, contentClass: ContentClass?): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        if (contentClass != null) {
            intent.type = "vnd.android.cursor.item/" + contentClass.value
            contentClass.copyTo(intent)
        }
        if (noteGuid != null) {
            intent.putExtra("NOTE_GUID", noteGuid)
        }
        if (linkedNotebookGuid != null) {
            intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid)
        }
        return intent
    }

    companion object {
        /** The helper of the content class's companion app; null, as no companion app exists. */
        @JvmStatic
        fun forContentClass(contentClass: String?): ContentClassAppHelper? = null
    }
}
