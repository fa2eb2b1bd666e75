/*
 * Parses a template JSON string and applies it by its type. NOTE templates add notes to a chosen
 * notebook. NOTEBOOK templates create a notebook and fill it, or, when the note data carries a
 * space guid, go through an asynchronous title lookup in that space. SPACE templates are handed to
 * spaceApplier. Note creation itself is done by NoteTemplateApplier, with small adapter callbacks
 * turning its completion into a typed TemplateApplyResult. On the space path, NotebookNameResolver
 * picks between renaming and creating the notebook through SpaceNoteService, and
 * NotebookCreateHandler continues from there. Outcomes are reported through
 * ApplyResultCallback.onResult.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.BaseAccount
import com.evernote.database.dao.DimensionUtil
import com.evernote.provider.NotebookUtil
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.obnevio.velvitra.request.SpaceNoteService
import com.obnevio.evertask.R
import app.velvitra.SpaceNotebookDao
import logging.Logger2
import org.json.JSONArray
import org.json.JSONObject
import app.prefs.SharedString

class TemplateApplier(val account: BaseAccount) {

    /**
     * Each value matches the template's "type" string exactly. valueOf in applyTemplate throws for
     * any other string, and the catch there turns that into a failure result.
     */
    enum class TemplateType(val value: String) {
        SPACE("SPACE"),
        NOTEBOOK("NOTEBOOK"),
        NOTE("NOTE")
    }

    interface ApplyResultCallback {
        /**
         * callback after template was created
         * @param success true if template was applied successfully
         */
        fun onResult(
            success: Boolean,
            errorMessage: String?,
            result: TemplateApplyResult? = null
        )
    }

    /**
     * Turns NoteTemplateApplier completion into a successful note result, carrying whether the
     * apply targeted a space.
     */
    private class NoteApplyCallback(private val callback: ApplyResultCallback, private val applyingToSpace: Boolean) :
        NoteTemplateApplier.ApplyCallback {
        override fun onApplyFinished(noteGuid: String?, linked: Boolean) {
            callback.onResult(true, null, TemplateNoteApplyResult(noteGuid, applyingToSpace, linked))
        }
    }

    /**
     * Used after a personal notebook is created. result.guid is the new notebook, and title is the
     * name actually used, which may be one generated by makeUniqueName.
     */
    private class NotebookApplyCallback(
        private val callback: ApplyResultCallback,
        private val result: NotebookUtil.NameCheckResult,
        private val title: String
    ) :
        NoteTemplateApplier.ApplyCallback {
        override fun onApplyFinished(guid: String?, linked: Boolean) {
            callback.onResult(true, null, TemplateNotebookApplyResult(guid, result.guid, title, linked))
        }
    }

    /**
     * Must be assigned before applyTemplate meets a SPACE template. Otherwise reading it throws
     * UninitializedPropertyAccessException, which applyTemplate's catch reports as a failure.
     */
    lateinit var spaceApplier: TemplateSpaceApplier

    private fun applyNote(array: JSONArray?, noteData: NoteData, context: Context?, callback: ApplyResultCallback) {
        // A null note array fails at once, before any notebook is chosen.
        if (array == null) {
            callback.onResult(
                false,
                context?.getString(R.string.apply_template_failed)
            )
            return
        }
        // Target notebook: the note data's guid if non-empty, else the SharedString value if
        // non-empty, else the account's default notebook.
        val notebookGuid = noteData.notebookGuid.takeUnless { it.isNullOrEmpty() } ?: if (!SharedString.get().isNullOrEmpty()) {
            SharedString.get()
        } else {
            account.info().defaultNotebook
        }
        // A non-empty space guid turns on space mode, which also covers the !! below. The
        // SpaceArgument pairs that guid with the note data's space notebook guid.
        val applyingToSpace = !noteData.spaceGuid.isNullOrEmpty()
        val space = if (applyingToSpace) {
            NoteTemplateApplier.SpaceArgument(noteData.spaceGuid!!, noteData.spaceNotebookGuid)
        } else null
        val linked = noteData.isLinked
        NoteTemplateApplier(
            notebookGuid,
            array,
            account,
            context,
            noteData.spaceGuid,
            linked,
            NoteApplyCallback(callback, applyingToSpace)
        ).applyNextNote(space)
    }

    private fun applyNotebook(
        array: JSONArray?,
        title: String,
        context: Context?,
        linked: Boolean?,
        callback: ApplyResultCallback
    ) {
        // Creates the notebook synchronously through account.notebooks(), then fills it with the
        // template notes. A null array still creates the notebook and reports success with no
        // result object.
        val result = account.notebooks().createNotebook(title, false)
        // The let block ends in a when over all NameError values, each returning Unit. That makes
        // let non-null whenever error is set, so the ?: branch runs only when creation succeeded.
        result.error?.let {
            when (it) {
                NotebookUtil.NameCheckResult.NameError.NAME_EMPTY -> {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "notebook's name should not be empty!")
                    }
                    callback.onResult(
                        false,
                        context?.getString(R.string.apply_template_failed)
                    )
                }
                NotebookUtil.NameCheckResult.NameError.NAME_LONG -> {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "notebook's name is too long!")
                    }
                    callback.onResult(
                        false,
                        context?.getString(R.string.apply_template_failed)
                    )
                }
                NotebookUtil.NameCheckResult.NameError.NAME_INVALID -> {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "notebook's name is invalid!")
                    }
                    callback.onResult(
                        false,
                        context?.getString(R.string.apply_template_failed)
                    )
                }
                NotebookUtil.NameCheckResult.NameError.NAME_EXISTS -> {
                    // A taken name retries recursively. makeUniqueName(title) replaces the title
                    // and createNotebook runs again, repeating for as long as the generated name
                    // also exists.
                    val newName = DimensionUtil.makeUniqueName(title)
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "duplicate notebook name is found, generate new name and try applying, the new name is $newName")
                    }
                    applyNotebook(array, newName, context, linked, callback)
                }
            }
        } ?: if (array != null) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "batching creating note for notebook ${result.guid}")
            }
            // No space guid is passed, and linked is forwarded as given, possibly null.
            NoteTemplateApplier(
                result.guid,
                array,
                account,
                context,
                null,
                linked,
                NotebookApplyCallback(callback, result, title)
            )
                .applyNextNote(null)
        } else {
            callback.onResult(true, null)
        }
    }

    /**
     * Receives the result of looking up the title in the space and carries the whole apply
     * context, so NotebookCreateHandler can continue from it. A non-empty result means the name is
     * taken, so the apply restarts through startApply with a unique name. An empty result creates
     * the notebook in the space.
     */
    class NotebookNameResolver(
        val applier: TemplateApplier,
        val array: JSONArray?,
        val title: String,
        val noteData: NoteData,
        val context: Context?,
        val callback: ApplyResultCallback,
        val spaceGuid: String,
        val dao: SpaceNotebookDao
    ) : io.reactivex.functions.Consumer<String> {
        override fun accept(name: String) {
            if (name.isNotEmpty()) {
                val newName = DimensionUtil.makeUniqueName(title)
                startApply(applier, array, newName, noteData, context, callback)
            } else {
                // A shared SpaceNoteService is created if none is set, then asked to add a
                // notebook named title to the space, with NotebookCreateHandler receiving the
                // outcome.
                if (SpaceNoteService.getInstance() == null) {
                    synchronized(SpaceNoteService::class.java) {
                        SpaceNoteService.setInstance(SpaceNoteService())
                    }
                }
                val service = SpaceNoteService.getInstance()!!
                service.addNotebook(spaceGuid, title, NotebookCreateHandler(this))
            }
        }
    }

    companion object {
        /**
         * Used by the resolver and NotebookCreateHandler to rerun the space path under a new
         * title. It only forwards to applyToSpace.
         */
        fun startApply(
            applier: TemplateApplier,
            array: JSONArray?,
            title: String,
            noteData: NoteData,
            context: Context?,
            callback: ApplyResultCallback
        ) {
            applier.applyToSpace(array, title, noteData, context, callback)
        }
    }

    private fun applyToSpace(
        array: JSONArray?,
        title: String,
        noteData: NoteData,
        context: Context?,
        callback: ApplyResultCallback
    ) {
        // A null array fails before any lookup. Note that retries pass the same array, so they
        // never reach this check with a different one.
        if (array == null) {
            callback.onResult(false, context?.getString(R.string.apply_template_failed))
            return
        }
        // spaceGuid must be non-null here. applyTemplate checks it is non-empty before calling,
        // and retries reuse the same noteData.
        val spaceGuid = noteData.spaceGuid!!
        val dao = SpaceNotebookDao()
        // The lookup runs on the io scheduler and its value goes to NotebookNameResolver. A lookup
        // error is logged and reported as failure.
        dao.findNotebookGuid(title, spaceGuid)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                NotebookNameResolver(
                    this,
                    array,
                    title,
                    noteData,
                    context,
                    callback,
                    spaceGuid,
                    dao
                ),
                io.reactivex.functions.Consumer<Throwable> {
                    Logger2.log(6, null, it, null)
                    callback.onResult(false, context?.getString(R.string.apply_template_failed))
                },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * apply template
     * @param templateData template data in json
     * @param context context for string retrieval
     * @param callback callback for applying result
     */
    fun applyTemplate(
        templateData: String,
        noteData: NoteData,
        context: Context?,
        callback: ApplyResultCallback
    ) {
        // Anything thrown while parsing or starting the apply, including an unknown type in
        // valueOf or an unset spaceApplier, is caught below and reported as a plain failure.
        try {
            val templateObj = JSONObject(templateData)
            val typeString = templateObj.optString("type")
            val templateType = TemplateType.valueOf(typeString)
            val template = templateObj.optJSONObject("template")
            // Without a "template" object there is no title or structure to apply, so the apply
            // fails at once.
            if (template == null) {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "Internal error, missing template object!")
                }
                callback.onResult(false, context?.getString(R.string.apply_template_failed))
                return
            }

            val title = template.optString("title")
            val templateStructure = template.optJSONObject("construction")
            if (templateStructure == null) {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "Internal error, missing templateStructure object!")
                }
                callback.onResult(false, context?.getString(R.string.apply_template_failed))
                return
            }
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "start applying template, type is $typeString, title is $title")
            }
            // notes may be null. The NOTE path and the NOTEBOOK-in-space path then fail, while a
            // plain NOTEBOOK apply still creates an empty notebook.
            val noteArray = templateStructure.optJSONArray("notes")
            when (templateType) {
                TemplateType.SPACE -> {
                    val notebookArray = templateStructure.optJSONArray("notebooks")
                    spaceApplier.applyTemplateToSpace(context, noteArray, notebookArray, title, callback)
                }
                TemplateType.NOTEBOOK -> {
                    // With a space guid, NOTEBOOK templates go through the asynchronous space
                    // lookup instead of creating a personal notebook directly.
                    if (noteData.spaceGuid.isNullOrEmpty()) {
                        applyNotebook(noteArray, title, context, noteData.isLinked, callback)
                    } else {
                        applyToSpace(noteArray, title, noteData, context, callback)
                    }
                }
                TemplateType.NOTE -> applyNote(noteArray, noteData, context, callback)
            }
        } catch (e: Throwable) {
            callback.onResult(false, context?.getString(R.string.apply_template_failed))
        }
    }
}
