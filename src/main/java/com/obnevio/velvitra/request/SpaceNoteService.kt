/*
 * Sends note and notebook operations for a space to the server and reports each outcome through a
 * FailureCallback, where onCancel means success and onError carries an ErrorHandler.ApiException.
 * Each public method first checks the network, makes sure a shared SpaceRequest exists, and takes
 * the session key from its session observable. It then flatMaps that key into one API call whose
 * JSON body names the space and, for most edits, the space update count. Work and callbacks run on
 * the io scheduler, so callers hear back off the main thread. Some methods also update local
 * caches after the server answers, and deleteNotes chains deleteNote calls one after another.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import app.callback.FailureCallback
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.retrofit.error.ErrorHandler
import app.network.ApiClient
import app.util.LogHelper
import app.obveto.VelviTraManager
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.velvitra.bean.SpaceNotebookNotesBean
import io.reactivex.Observable

/**
 * Declares no fields of its own. Each method builds and subscribes to its own stream, and a shared
 * instance can be kept in the companion object.
 */
class SpaceNoteService : VelviTraRequestBase() {

    /**
     * Trashes all given notes on the server in one request, then removes them from the note cache
     * and removes their shortcuts. The cache and shortcut steps sit after the server call in the
     * chain, so they run only once the server emitted a response. A server failure therefore
     * leaves local data as it was and goes to onError.
     */
    fun trashNotes(spaceId: String, noteIds: Array<String>, callback: FailureCallback?) {
        // When offline, code 1002 is reported through LogHelper with the callback, and no request
        // is started.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        // Creates the shared SpaceRequest on first use so that the getInstance()!! call below has
        // an instance to work with.
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        // Each session key emitted is mapped to one trash request. delayErrors is false, so the
        // first error ends the stream. The final subscribe passes empty handlers, which means
        // errors reach the caller only through doOnError.
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ ticket ->
                val sessionKey = ticket as String
                val jsonObject = JsonObject().apply {
                    val array = JsonArray()
                    noteIds.forEach { array.add(it) }
                    addProperty("spaceId", spaceId)
                    add("noteId", array)
                    // The update count is read when the session key arrives, not when trashNotes
                    // is called.
                    addProperty("updateCount", getSpaceUpdateCount2(spaceId))
                }
                ApiClient.getInstance().createApiService().trashNotes(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .flatMap({ VelviTraNoteCacheManager.getInstance().deleteSpaceNotes(noteIds) }, false, Integer.MAX_VALUE)
            .doOnNext { (VelviTraManager.instance ?: VelviTraManager()).removeShortcuts(noteIds) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnNext { callback?.onCancel() }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe({ },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Deletes notes one request at a time instead of in a batch. For ["a","b"] it calls deleteNote
     * for "a"; only after that reports onCancel does it call deleteNote for "b", and then it
     * reports onCancel once to the caller. An empty array reports onCancel at once, without any
     * request.
     */
    fun deleteNotes(spaceId: String, noteIds: Array<String>, callback: FailureCallback?) {
        deleteNotesSequentially(spaceId, noteIds, 0, callback)
    }

    /**
     * An ErrorHandler.ApiException reaches the callback as is. Any other error is converted by
     * ErrorHandler first.
     */
    private fun toApiException(error: Throwable): ErrorHandler.ApiException =
        error as? ErrorHandler.ApiException ?: ErrorHandler.handleError(error)

    // Deletes the notes one after another and stops at the first failure.
    private fun deleteNotesSequentially(
        spaceId: String,
        noteIds: Array<String>,
        index: Int,
        callback: FailureCallback?
    ) {
        // Once index has passed the last note, every earlier deleteNote has succeeded, so success
        // is reported to the caller.
        if (index >= noteIds.size) {
            callback?.onCancel()
        } else {
            // The wrapper callback drives the chain. Only a success from deleteNote moves index
            // forward, so two delete requests are never in flight at the same time.
            deleteNote(spaceId, noteIds[index], object : FailureCallback {
                override fun onCancel() {
                    // Starts the next note only after the current one has been deleted on the
                    // server.
                    deleteNotesSequentially(spaceId, noteIds, index + 1, callback)
                }

                // A failure stops the chain. Notes before index stay deleted, later ones are never
                // sent, and the caller receives the failing note's ApiException.
                override fun onError(apiException: ErrorHandler.ApiException) {
                    callback?.onError(apiException)
                }
            })
        }
    }

    /**
     * Fetches the notes of one notebook in the space. It stores permission data from each response
     * and, once the stream completes, saves the response to the note cache.
     */
    fun loadNotebookNotes(
        spaceId: String,
        notebookId: String,
        callback: FailureCallback?
    ) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        // Holds the most recent response so that doOnComplete can cache it after the stream has
        // ended.
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ obj ->
                val sessionKey = obj as String
                val jsonObject = JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("notebookId", notebookId)
                }
                ApiClient.getInstance().createApiService().listNotebookNotes(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .doOnNext { apiResponse -> result = apiResponse }
            .doOnNext { apiResponse ->
                apiResponse?.note2competence?.let {
                    // Permission info is keyed by notebookId. It is saved for every response whose
                    // note2competence is not null.
                    PermissionCacheManager.getInstance().savePermissionInfos(notebookId, it)
                }
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                // Only the last emitted response is cached; if no response arrived, nothing is
                // saved.
                result?.let {
                    VelviTraNoteCacheManager.getInstance().saveSpaceNotesInfo(notebookId, spaceId, it)
                }
                // Unlike most methods here, onCancel fires on completion even when no response
                // arrived.
                callback?.onCancel()
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Copies a note into a target notebook of the space. Success means the stream emitted a
     * response and then completed.
     */
    fun copyNoteToNotebook(
        spaceId: String,
        notebookId: String,
        noteId: String,
        callback: FailureCallback?
    ) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ obj ->
                val sessionKey = obj as String
                // The body is built by buildJsonParams from key/value pairs. It includes the
                // update count, read at the moment the request is made.
                ApiClient.getInstance().createApiService().copyNote(
                    sessionKey, buildJsonParams(
                        Pair("spaceId", spaceId),
                        Pair("targetNotebookGuid", notebookId),
                        Pair("noteGuid", noteId),
                        Pair("updateCount", getSpaceUpdateCount2(spaceId))
                    )
                )
            }, false, Integer.MAX_VALUE)
            .doOnNext { permissionBean -> result = permissionBean }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                // A stream that completes without emitting leaves result null. In that case
                // neither onCancel nor onError is called.
                if (result != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Moves note [noteId] out of space [spaceId] into the user's own notebook [notebookGuid]; on
     * success the note's space row is dropped here too. onCancel reports done, onError a failure.
     */
    fun moveNoteFromSpace(spaceId: String, notebookGuid: String?, noteId: String, callback: FailureCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        // Here the session value is passed to moveOutNote without a cast. The outcome is judged
        // from the response status inside subscribe, not by doOnComplete and doOnError as in the
        // other methods.
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ sessionKey ->
                val jsonObject = JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("noteGuid", noteId)
                    // A null notebookGuid leaves that key out of the body entirely.
                    if (notebookGuid != null) {
                        addProperty("notebookGuid", notebookGuid)
                    }
                    addProperty("updateCount", getSpaceUpdateCount2(spaceId))
                }
                ApiClient.getInstance().createApiService().moveOutNote(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ response ->
                if (response.commonResponse.status == 0) {
                    // Status 0 counts as success, and the note's local row is then deleted.
                    // onErrorReturnItem(false) turns a failed local delete into a normal item, so
                    // onCancel is still called after the server move succeeded.
                    app.velvitra.VelviTraNoteStore().delete(app.share3.VelviTraNote(noteId, spaceId, true))
                        .onErrorReturnItem(false)
                        .subscribe { callback?.onCancel() }
                } else {
                    // A non-zero status becomes an ApiException carrying the server message (an
                    // empty string when msg is null) with the status as its code.
                    callback?.onError(ErrorHandler.ApiException(response.commonResponse.msg ?: "", response.commonResponse.status))
                }
            }, { error ->
                callback?.onError(ErrorHandler.handleError(error))
            })
    }

    /**
     * Deletes one note on the server. It is used directly and by deleteNotesSequentially, whose
     * chain moves on only when this method calls onCancel.
     */
    fun deleteNote(spaceId: String, noteId: String, callback: FailureCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ obj ->
                val sessionKey = obj as String
                val jsonObject = JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("noteId", noteId)
                    // Repeats the lazy creation inside flatMap, because this block runs later on
                    // an io thread and reads the shared instance again at that time.
                    if (SpaceRequest.getInstance() == null) {
                        synchronized(SpaceRequest::class.java) {
                            SpaceRequest.setInstance(SpaceRequest())
                        }
                    }
                    // The update count here is read from the shared SpaceRequest rather than from
                    // this object.
                    addProperty("updateCount", SpaceRequest.getInstance()!!.getSpaceUpdateCount2(spaceId))
                }
                ApiClient.getInstance().createApiService().deleteNote(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .doOnNext { apiResponse -> result = apiResponse }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                // If the stream completes without a response, no callback fires. Inside
                // deleteNotes that leaves the chain waiting, and the caller is never told.
                if (result != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Deletes a notebook of the space. The body carries no update count, and no local cache is
     * touched.
     */
    fun deleteNotebook(spaceId: String, spaceNotebookGuid: String, callback: FailureCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ obj ->
                val sessionKey = obj as String
                ApiClient.getInstance().createApiService().deleteNotebook(
                    sessionKey,
                    JsonObject().apply {
                        addProperty("spaceId", spaceId)
                        addProperty("spaceNotebookGuid", spaceNotebookGuid)
                    })
            }, false, Integer.MAX_VALUE)
            .doOnNext { apiResponse -> result = apiResponse }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                // Success is reported only if the server emitted a response before completing.
                if (result != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Archives all given notes in one request, then drops them from the note cache in the same way
     * as trashNotes. Shortcuts are left in place.
     */
    fun archiveNotes(spaceId: String, noteIds: Array<String>, callback: FailureCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ ticket ->
                val sessionKey = ticket as String
                val jsonObject = JsonObject().apply {
                    val jsonArray = JsonArray()
                    noteIds.forEach { jsonArray.add(it) }
                    addProperty("spaceId", spaceId)
                    add("noteId", jsonArray)
                    addProperty("updateCount", getSpaceUpdateCount2(spaceId))
                }
                // The cache delete is chained after this call, so it runs only once the server has
                // emitted a response.
                ApiClient.getInstance().createApiService().archiveNotes(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .flatMap({ VelviTraNoteCacheManager.getInstance().deleteSpaceNotes(noteIds) }, false, Integer.MAX_VALUE)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnNext { callback?.onCancel() }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Requests the notebook list of a space. The response is only checked for null; it is neither
     * cached nor passed to the callback.
     */
    fun loadSpaceNotebooks(spaceId: String, callback: FailureCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        // Used only as a flag that a response arrived.
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ obj ->
                val sessionKey = obj as String
                val jsonObject = JsonObject().apply {
                    addProperty("spaceId", spaceId)
                }
                ApiClient.getInstance().createApiService().getNotebookList(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .doOnNext { apiResponse -> result = apiResponse }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                if (result != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Syncs one notebook through NotebookIdFunc and updates local state according to whether the
     * server returned a body.
     */
    fun syncNotebook(
        spaceId: String,
        notebookId: String,
        callback: FailureCallback?
    ) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        // Holds the SpaceNotebookNotesBean emitted by the sync call, if any.
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap(NotebookIdFunc(spaceId, notebookId), false, Integer.MAX_VALUE)
            .doOnNext { apiResponse -> result = apiResponse }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                // A response saves permission info for the notebook. A completion without a
                // response deletes the notebook's local cache instead. onCancel follows in both
                // cases, so an empty result is still reported as success.
                val competence = result
                if (competence != null) {
                    PermissionCacheManager.getInstance().savePermissionInfo(notebookId, competence)
                } else {
                    VelviTraNotebookCacheManager.getInstance().deleteCache(spaceId, notebookId)
                }
                callback?.onCancel()
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Adds a notebook called name to the space through CreateNotebookFunc, which also sends the
     * update count.
     */
    fun addNotebook(spaceId: String, name: String, callback: FailureCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap(CreateNotebookFunc(spaceId, name), false, Integer.MAX_VALUE)
            .doOnNext { apiResponse -> result = apiResponse }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                // Success is reported only if the server emitted a response before completing.
                if (result != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Creates a space notebook from an existing notebook, sent as originalNotebookGuid. Unlike
     * addNotebook, the body carries no update count.
     */
    fun createNotebook(
        spaceId: String,
        notebookName: String,
        legacyNotebookGuid: String,
        callback: FailureCallback?
    ) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ obj ->
                val sessionKey = obj as String
                val jsonObject = JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("notebookName", notebookName)
                    addProperty("originalNotebookGuid", legacyNotebookGuid)
                }
                ApiClient.getInstance().createApiService().createNotebook(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .doOnNext { spaceNotebook -> result = spaceNotebook }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                if (result != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Moves several notes into one notebook of the space with a single request. Their ids are sent
     * as a JSON array under noteId.
     */
    fun moveNotesToNotebook(
        spaceId: String,
        noteIds: Array<String>,
        notebookId: String,
        callback: FailureCallback?
    ) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // When offline with a null callback, it returns quietly without calling LogHelper.
            if (callback != null) {
                LogHelper.notifyError("", 1002, callback)
            }
            return
        }
        var result: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ ticket ->
                val sessionKey = ticket as String
                val jsonObject = JsonObject().apply {
                    val array = JsonArray()
                    noteIds.forEach { array.add(it) }
                    addProperty("spaceId", spaceId)
                    add("noteId", array)
                    addProperty("notebookId", notebookId)
                    if (SpaceRequest.getInstance() == null) {
                        synchronized(SpaceRequest::class.java) {
                            SpaceRequest.setInstance(SpaceRequest())
                        }
                    }
                    // The update count is read from the shared SpaceRequest when the request is
                    // built.
                    addProperty("updateCount", SpaceRequest.getInstance()!!.getSpaceUpdateCount2(spaceId))
                }
                ApiClient.getInstance().createApiService().moveNotes(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .doOnNext { apiResponse -> result = apiResponse }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                if (result != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Moves one note within the space, optionally into the notebook given by notebookId.
     */
    fun moveNote(
        spaceId: String,
        noteId: String,
        notebookId: String?,
        callback: FailureCallback?
    ) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (callback != null) {
                LogHelper.notifyError("", 1002, callback)
            }
            return
        }
        // A null notebookId is kept as an empty string, so the body builder only needs one
        // emptiness check.
        var targetNotebookId = ""
        var oldSpaceNoteBean: Any? = null
        if (notebookId != null) {
            targetNotebookId = notebookId
        }
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap({ obj ->
                val sessionKey = obj as String
                val jsonObject = JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("noteGuid", noteId)
                    // Both null and "" leave out notebookGuid. For example, notebookId "nb1" sends
                    // spaceId, noteGuid, notebookGuid "nb1" and updateCount, while null sends only
                    // spaceId, noteGuid and updateCount.
                    if (!TextUtils.isEmpty(targetNotebookId)) {
                        addProperty("notebookGuid", targetNotebookId)
                    }
                    addProperty("updateCount", getSpaceUpdateCount2(spaceId))
                }
                ApiClient.getInstance().createApiService().moveNoteAtSpace(sessionKey, jsonObject)
            }, false, Integer.MAX_VALUE)
            .doOnNext { noteBean -> oldSpaceNoteBean = noteBean }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                // The returned note bean only gates onCancel; it is not cached or passed on.
                if (oldSpaceNoteBean != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Renames a notebook of the space via modifyNotebookName. The response is only checked for
     * null before onCancel.
     */
    fun updateNotebook(
        spaceId: String,
        notebookId: String,
        name: String,
        callback: FailureCallback?
    ) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LogHelper.notifyError("", 1002, callback)
            return
        }
        var spaceNotebook: Any? = null
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        SpaceRequest.getInstance()!!.getSessionObservable()
            .flatMap(
                { obj ->
                    val sessionKey = obj as String
                    val jsonObject = JsonObject().apply {
                        addProperty("spaceId", spaceId)
                        addProperty("notebookId", notebookId)
                        addProperty("name", name)
                    }
                    ApiClient.getInstance().createApiService().modifyNotebookName(sessionKey, jsonObject)
                },
                false,
                Integer.MAX_VALUE
            )
            .doOnNext { apiResponse -> spaceNotebook = apiResponse }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete {
                if (spaceNotebook != null) {
                    callback?.onCancel()
                }
            }
            .doOnError { error ->
                callback?.onError(toApiException(error))
            }
            .subscribe(
                { },
                { },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Maps a session key to the syncNotebook call. spaceId and notebookId are fixed at
     * construction, but the update count is read each time apply runs.
     */
    private class NotebookIdFunc(private val spaceId: String, private val notebookId: String) : io.reactivex.functions.Function<String, Observable<SpaceNotebookNotesBean>> {

        @Throws(Exception::class)
        override fun apply(ticket: String): Observable<SpaceNotebookNotesBean> {
            val str = ticket
            val jsonObject = JsonObject().apply {
                addProperty("spaceId", spaceId)
                addProperty("notebookId", notebookId)
                if (SpaceRequest.getInstance() == null) {
                    synchronized(SpaceRequest::class.java) {
                        SpaceRequest.setInstance(SpaceRequest())
                    }
                }
                addProperty("updateCount", SpaceRequest.getInstance()!!.getSpaceUpdateCount2(spaceId))
            }
            return ApiClient.getInstance().createApiService().syncNotebook(str, jsonObject)
        }
    }

    /**
     * Follows the same shape as NotebookIdFunc for addNotebook, sending the notebook name and the
     * update count read at apply time.
     */
    private class CreateNotebookFunc(private val spaceId: String, private val notebookName: String) :
        io.reactivex.functions.Function<String, Observable<UpdateDataBean>> {

        @Throws(Exception::class)
        override fun apply(ticket: String): Observable<UpdateDataBean> {
            val str = ticket
            val jsonObject = JsonObject().apply {
                addProperty("spaceId", spaceId)
                addProperty("name", notebookName)
                if (SpaceRequest.getInstance() == null) {
                    synchronized(SpaceRequest::class.java) {
                        SpaceRequest.setInstance(SpaceRequest())
                    }
                }
                addProperty("updateCount", SpaceRequest.getInstance()!!.getSpaceUpdateCount2(spaceId))
            }
            return ApiClient.getInstance().createApiService().addNotebook(str, jsonObject)
        }
    }

    /**
     * Holds one shared SpaceNoteService that is set from outside. Nothing here creates it, so
     * getInstance returns null until setInstance is called, and each later setInstance replaces
     * the previous instance.
     */
    companion object {
        private var instance: SpaceNoteService? = null

        @JvmStatic
        fun setInstance(spaceNoteService: SpaceNoteService) {
            instance = spaceNoteService
        }

        @JvmStatic
        fun getInstance(): SpaceNoteService? {
            return instance
        }
    }
}
