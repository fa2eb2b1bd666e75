package com.evernote.ui.templates.gallery

import android.content.Context
import com.evernote.client.BaseAccount
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedList

/**
 * Applies a space template for SpaceCreateResultConsumer, whose service answer holds the new space
 * and its notebooks: the space's own notes, then the notes of each notebook (NotebookCreator).
 * Creating the space and its notes is TemplateSpaceApplier's work; this gives it the
 * SpaceApplyCallback form.
 */
open class SpaceApplier(private val baseAccount: BaseAccount) {

    private val templateApplier = TemplateSpaceApplier(baseAccount)

    fun getAccount(): BaseAccount = baseAccount

    /** Creates the template notes in the space itself (no space notebook). */
    fun applyTemplateToNotebook(context: Context?, spaceGuid: String?, templates: JSONArray?, callback: NoteTemplateApplier.ApplyCallback) {
        TemplateSpaceApplier.applyTemplateToNotebook(templateApplier, context, spaceGuid, templates, callback)
    }

    /** Creates a space named spaceTitle from template data; retried with a new name when the name is taken. */
    open fun applyTemplateToSpace(
        context: Context?,
        templateSpace: JSONArray?,
        defaultSpace: JSONArray?,
        spaceTitle: String?,
        callback: TemplateApplyHelper.SpaceApplyCallback
    ) {
        templateApplier.applyTemplateToSpace(context, templateSpace, defaultSpace, spaceTitle ?: "",
            object : TemplateApplier.ApplyResultCallback {
                override fun onResult(success: Boolean, errorMessage: String?, result: TemplateApplyResult?) {
                    callback.onSpaceApplyResult(success, errorMessage, result as? TemplateSpaceApplyResult)
                }
            })
    }

    /**
     * Fills the space notebooks the service created, one after another: a notebook gets the notes
     * of the template notebook of the same name (an entry {"bookName", "notes"} of
     * notebookTemplates); one without a template is skipped. Success is reported once the queue is
     * empty.
     */
    inner class NotebookCreator(
        private val context: Context?,
        private val spaceGuid: String,
        private val spaceName: String?,
        private val notebooks: LinkedList<NoteBookBean>,
        private val notebookTemplates: ArrayList<*>?,
        private val callback: TemplateApplyHelper.SpaceApplyCallback
    ) {
        @Synchronized
        fun start() {
            val notebook = notebooks.poll()
            if (notebook == null) {
                callback.onSpaceApplyResult(true, null, TemplateSpaceApplyResult(spaceGuid, spaceName))
                return
            }
            val notes = notebookTemplates.orEmpty().asSequence()
                .filterIsInstance<JSONObject>()
                .firstOrNull { it.optString("bookName") == notebook.name }
                ?.optJSONArray("notes")
            if (notes == null) {
                start()
                return
            }
            NoteTemplateApplier(baseAccount.info().defaultNotebook, notes, baseAccount, context, null, false,
                object : NoteTemplateApplier.ApplyCallback {
                    override fun onApplyFinished(noteGuid: String?, isDone: Boolean) {
                        start()
                    }
                }).applyNextNote(NoteTemplateApplier.SpaceArgument(spaceGuid, notebook.guid))
        }
    }
}
