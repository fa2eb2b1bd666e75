package paywall

import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.AppComponents
import com.evernote.util.FileUtils2
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import note.editing.DefaultDraftSource
import java.io.File

/**
 * Saves a new note built from given content — the note history's "save this version as a note"
 * (ui's VersionDetailFragment, after its paywall and size checks passed).
 */
class PaywallHelper {

    /** Told once the new note has been written locally (called off the main thread). */
    interface Callback {
        fun onCreateFinished()
    }

    /**
     * Creates, in the account's default notebook, a note titled [title] whose ENML is [enml] (or,
     * when that is empty, [content]) with [resources] attached, under the guid [noteGuid] (a new
     * guid when null). [sourceUrl] becomes the note's source URL (the note the version came from).
     * The save runs on the IO scheduler; [callback] hears of its end, failures are only logged.
     */
    fun saveNote(
        title: String?,
        sourceUrl: String?,
        noteGuid: String?,
        content: String?,
        enml: String?,
        resources: List<DraftResource>?,
        callback: Callback?
    ) {
        val body = if (!enml.isNullOrEmpty()) enml else content
        Completable.fromAction {
            val account = AppComponents.accountManager().account
            val notebookGuid = account.info().getDefaultNotebook() ?: account.info().getLocalNotebookGuid()
            val source = VersionNoteSource(account, title, sourceUrl, body ?: "", resources, callback)
            DraftNewNote(Evernote.getAppContext(), noteGuid, notebookGuid, false, true, source, account).saveNow()
        }.subscribeOn(Schedulers.io())
            .subscribe({}, { LOG.error("saveNote failed", it) })
    }

    /** The draft's source: the given ENML, resources and title; reports the end of the save. */
    private class VersionNoteSource(
        private val account: BaseAccount,
        private val title: String?,
        private val sourceUrl: String?,
        private val enml: String,
        private val resources: List<DraftResource>?,
        private val callback: Callback?
    ) : DefaultDraftSource() {

        private var guid: String? = null

        override fun addMetadata(metaInfo: MetaInfo?) {
            if (metaInfo == null) return
            if (!title.isNullOrEmpty()) {
                metaInfo.setTitle(title)
            }
            if (!sourceUrl.isNullOrEmpty()) {
                metaInfo.setSourceUrl(sourceUrl)
            }
            // The content file goes into this note's folder (see getContentUri).
            guid = metaInfo.guid
        }

        override fun getSource(): String = enml

        override fun getResources2(): List<DraftResource>? = resources

        /** A version saved as a note is new content: nothing to take from the server. */
        override fun canSyncFromServer(): Boolean = false

        override fun getContentUri(): Uri? {
            val noteGuid = guid ?: return null
            val file = File(account.fileHelper().getNotePath2(noteGuid, false, true), "content.enml")
            FileUtils2.writeStringToFile(file.absolutePath, enml)
            return Uri.fromFile(file)
        }

        override fun setAttributes(placeName: String?, sourceURL: String?, isUserMindmap: Boolean) {
            // The draft reports the end of the save here (error text, note guid, done).
            LOG.info("saveNote finished: error=$placeName guid=$sourceURL done=$isUserMindmap", null)
            if (placeName.isNullOrEmpty()) {
                callback?.onCreateFinished()
            }
        }
    }

    companion object {
        private val LOG = Logger2.getLogger(PaywallHelper::class.java)
    }
}
