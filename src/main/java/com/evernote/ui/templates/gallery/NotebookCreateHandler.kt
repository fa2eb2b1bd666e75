/*
 * Continues a space notebook apply once the request to create the notebook in the space has ended,
 * using the context held by its NotebookNameResolver parent. onCancel looks the title up again in
 * the space and fills the found notebook with the template's notes through NoteTemplateApplier.
 * onError either restarts the space apply under a unique name or reports failure to the parent's
 * callback.
 */
package com.evernote.ui.templates.gallery

import org.json.JSONArray
import app.callback.FailureCallback
import com.evernote.database.dao.DimensionUtil
import com.obnevio.evertask.R
import com.obnevio.retrofit.error.ErrorHandler
import logging.Logger2
import app.prefs.SharedString

class NotebookCreateHandler(private val parent: TemplateApplier.NotebookNameResolver) : FailureCallback {

    override fun onCancel() {
        // The lookup runs on the io scheduler. The value it emits is used both as the
        // SpaceArgument's second field and as the spaceName of the result callback.
        parent.dao.findNotebookGuid(parent.title, parent.spaceGuid)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                io.reactivex.functions.Consumer<String> {
                    val space = NoteTemplateApplier.SpaceArgument(parent.spaceGuid, it)
                    // Target notebook falls back in order: the note data's guid if non-empty, then
                    // the SharedString value if non-empty, then the account's default notebook.
                    val notebookGuid = parent.noteData.notebookGuid.takeUnless { guid -> guid.isNullOrEmpty() } ?: if (!SharedString.get().isNullOrEmpty()) {
                        SharedString.get()
                    } else {
                        parent.applier.account.info().defaultNotebook
                    }
                    // A null template array becomes an empty JSONArray, and linked is always false
                    // on this path.
                    val applier = NoteTemplateApplier(
                        notebookGuid,
                        parent.array ?: JSONArray(),
                        parent.applier.account,
                        parent.context,
                        parent.noteData.spaceGuid,
                        false,
                        SpaceNotebookApplyCallback(
                            parent,
                            it
                        )
                    )
                    applier.applyNextNote(space)
                },
                io.reactivex.functions.Consumer<Throwable> {
                    Logger2.logThrowable(6, null, it, null)
                    parent.callback.onResult(false, parent.context?.getString(R.string.apply_template_failed))
                },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )

    }

    override fun onError(e: ErrorHandler.ApiException) {
        // Error code 11030 restarts from startApply with makeUniqueName(title), so the space
        // lookup runs again under the new name. Every other code logs and fails.
        if (e.code == 11030) {
            val newName = DimensionUtil.makeUniqueName(parent.title)
            TemplateApplier.startApply(parent.applier, parent.array, newName, parent.noteData, parent.context, parent.callback)
        } else {
            Logger2.logThrowable(6, null, e, null)
            parent.callback.onResult(false, parent.context?.getString(R.string.apply_template_failed))
        }
    }


}
