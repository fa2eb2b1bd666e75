/*
 * Turns a template into a new space. applyTemplateToSpace checks the network and queries the
 * title, then createSpaceNotebooks parses notebook names and note lists from the default-space
 * JSON and asks the server to create the space with those notebooks. The reply feeds
 * NotebookApplyLoop, which takes the returned notebooks one at a time, matches each to a parsed
 * model by name and applies its notes, starting the next only after the previous one finishes.
 * Failures end in callback.onResult(false, ...) with the apply-failed message; success reports the
 * space guid and title.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.templates.gallery.NoteTemplateApplier.ApplyCallback
import com.evernote.ui.templates.gallery.NoteTemplateApplier.SpaceArgument
import com.evernote.ui.templates.gallery.TemplateApplier.ApplyResultCallback
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.velvitra.request.SpaceRequest
import com.obnevio.evertask.R
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import app.velvitra.VelviTraStore
import logging.Logger2 as Logger
import org.json.JSONArray
import java.util.LinkedList

class TemplateSpaceApplier(val account: BaseAccount) {
    companion object {

        /**
         * Applies the template's notes through NoteTemplateApplier with the account's default
         * notebook; a null or empty templateSpace reports onApplyFinished(null, false) at once
         * without starting any work.
         */
        @JvmStatic
        fun applyTemplateToNotebook(
            templateApplier: TemplateSpaceApplier,
            context: Context?,
            spaceGuid: String?,
            templateSpace: JSONArray?,
            callback: ApplyCallback) {
            if (templateSpace != null && templateSpace.length() != 0) {
                NoteTemplateApplier(
                    templateApplier.account.info().defaultNotebook,
                    templateSpace,
                    templateApplier.account,
                    context,
                    null,
                    false,
                    callback
                ).apply {
                    applyNextNote(
                        spaceGuid?.let {
                            SpaceArgument(
                                it,
                                null
                            )
                        }
                    )
                }
            } else {
                callback.onApplyFinished(null, false)
            }
        }

        /**
         * Any exception thrown before the server request is subscribed is caught at the end and
         * reported as a failure.
         */
        @JvmStatic
        fun createSpaceNotebooks(
            templateApplier: TemplateSpaceApplier,
            context: Context?,
            templateSpace: JSONArray?,
            defaultSpace: JSONArray?,
            spaceTitle: String?,
            callback: ApplyResultCallback) {

            try {
                val notebooksInSpace: MutableList<NotebookModel> = arrayListOf()

                if (defaultSpace != null) {
                    (0 until defaultSpace.length()).forEach { position ->
                        val jsonObject = defaultSpace.getJSONObject(position)
                        try {
                            // optString does not throw when bookName is missing, unlike
                            // getJSONArray on the next line, which makes the whole entry be
                            // skipped.
                            val name = jsonObject.optString("bookName")
                            val notes = jsonObject.getJSONArray("notes")
                            notebooksInSpace.add(NotebookModel(name, notes))
                        } catch (tr: Throwable) {
                            Logger.instance.logIfLoggable(Log.DEBUG, null, tr, null)
                        }
                    }
                }

                // Example: entries [{bookName: A, notes: [...]}, {bookName: B}] give one model and
                // the names [A], since B has no notes array.
                val namesInSpace: List<String> = notebooksInSpace.map { it.name }

                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, "Request server to create space and space notebooks")
                }
                // A null title is sent as an empty string; if getInstance returns null, the !!
                // throws and the outer catch reports failure.
                SpaceRequest.getInstance()!!.createSpaceWithNotebooks(spaceTitle ?: "", namesInSpace)
                    .subscribe({ createSpaceResult ->
                        try {
                            // Missing space fields become empty strings instead of throwing, so
                            // the loop still runs and the result carries those values.
                            val spaceGuid = createSpaceResult?.space?.guid.orEmpty()
                            val spaceTitle = createSpaceResult?.space?.name.orEmpty()
                            if (Logger.instance.isLoggable(Log.INFO, null)) {
                                Logger.instance.log(Log.INFO, null, null,
                                    "Server space created response is $createSpaceResult, space empty: ${createSpaceResult?.notebooks?.isEmpty()}, spaceGuid is $spaceGuid, spaceTitle is $spaceTitle")
                            }

                            // A null notebook list yields an empty queue, and applyNext then
                            // reports success straight away.
                            val namesPool: LinkedList<NoteBookBean> = LinkedList(createSpaceResult?.notebooks ?: listOf())
                            templateApplier.NotebookApplyLoop(context, spaceGuid, spaceTitle, namesPool, notebooksInSpace, callback)
                                .applyNext()
                        } catch (tr: Throwable) {
                            if (Logger.instance.isLoggable(Log.ERROR, null)) {
                                Logger.instance.log(Log.ERROR, null, tr, "Server space parse failed.")
                            }
                            callback.onResult(false, context?.getString(R.string.apply_template_failed))
                        }
                    }, { tr: Throwable? ->
                        if (Logger.instance.isLoggable(Log.ERROR, null)) {
                            Logger.instance.log(Log.ERROR, null, tr, "Server space create failed.")
                        }
                        callback.onResult(false, context?.getString(R.string.apply_template_failed))
                    })

            } catch (tr: Throwable) {
                Logger.instance.logIfLoggable(Log.ERROR, null, tr, null)
                callback.onResult(false, context?.getString(R.string.apply_template_failed))
            }
        }
    }

    /**
     * The title query runs on the RxJava IO scheduler with no observeOn, so createSpaceNotebooks
     * starts on that thread; an error from the query reports failure.
     */
    fun applyTemplateToSpace(
        context: Context?,
        templateSpace: JSONArray?,
        defaultSpace: JSONArray?,
        spaceTitle: String,
        callback: ApplyResultCallback
    ) {
        // Without a network no request is made and failure is reported synchronously.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onResult(false, context?.getString(R.string.apply_template_failed))
            return
        }
        if (Logger.instance.isLoggable(Log.INFO, null)) {
            Logger.instance.log(Log.INFO, null, null, "apply template to space, spaceTitle is $spaceTitle")
        }
        // The space is created whether or not the title is already taken.
        VelviTraStore().isNameTaken(spaceTitle)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ takenName: Boolean ->
                createSpaceNotebooks(
                    this,
                    context,
                    templateSpace,
                    defaultSpace,
                    spaceTitle,
                    callback
                )
            }, { tr: Throwable? ->
                Logger.instance.logIfLoggable(Log.ERROR, null, tr, null)
                callback.onResult(false, context?.getString(R.string.apply_template_failed))
            })
    }

    /**
     * Pairs a notebook name from the template with the JSON array of notes to create in it.
     */
    private data class NotebookModel(
        val name: String,
        val notes: JSONArray
    )

    /**
     * Consumes notebooksPool as it goes, so an instance runs through the server's notebooks once;
     * it uses the outer class's account for every note.
     */
    private inner class NotebookApplyLoop(
        private val context: Context?,
        private val spaceGuid: String,
        private val spaceTitle: String,
        private val notebooksPool: LinkedList<NoteBookBean>,
        private val notebooksInSpace: MutableList<NotebookModel>,
        private val callback: ApplyResultCallback
    ) {

        /**
         * Synchronized because applyNext is re-entered from note-apply callbacks that may arrive
         * on other threads; the lock is reentrant, so the direct recursive call for an unmatched
         * notebook does not deadlock.
         */
        @Synchronized
        fun applyNext() {
            val notebook: NoteBookBean? = notebooksPool.poll()

            if (notebook == null) {
                callback.onResult(true, null, TemplateSpaceApplyResult(spaceGuid, spaceTitle))
            } else {
                // Matching is by exact name and takes the first model with that name. Example:
                // server notebooks [A, B] with models [A, C] apply A's notes, skip B with a log
                // line, then report success.
                val model: NotebookModel? = notebooksInSpace.find { it.name == notebook.name }

                if (model == null) {
                    if (Logger.instance.isLoggable(Log.INFO, null)) {
                        Logger.instance.log(Log.INFO, null, null,
                            "unable to find corresponding notebook model for notebook ${notebook.name}")
                    }
                    applyNext()
                } else {
                    if (Logger.instance.isLoggable(Log.INFO, null)) {
                        Logger.instance.log(Log.INFO, null, null,
                            "start creating notes for space notebook ${notebook.name}")
                    }
                    NoteTemplateApplier(
                        account.info().defaultNotebook,
                        model.notes,
                        account,
                        context,
                        null,
                        false,
                        object : ApplyCallback {
                            override fun onApplyFinished(user: String?, success: Boolean) {
                                // Moves on whatever the success flag, so one notebook's failure
                                // neither stops the rest nor changes the overall result.
                                applyNext()
                            }
                        }
                    ).apply {
                        // The SpaceArgument carries this space's guid and the server notebook's
                        // guid to the note applier.
                        applyNextNote(SpaceArgument(spaceGuid, notebook.guid))
                    }
                }
            }
        }
    }
}
