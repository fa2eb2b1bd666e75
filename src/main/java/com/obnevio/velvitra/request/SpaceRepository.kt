/*
 * Fetches shared space data from the server and copies it into the local stores, one space at a
 * time. syncAllSpaces and refreshSpaces first ask for the space list, sending the space guids
 * already stored here. They restore local spaces that the list reports active again, insert the
 * list and apply its paywall limits. syncAllSpaces then hands that list to syncSpaces, which pages
 * through notebooks, notes, members and tombstones for each space, sharing one SyncOffsets per
 * space and one growing guid list across spaces. Update counts, read and saved through the base
 * class, decide whether a kind still needs more pages.
 */
package com.obnevio.velvitra.request

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.AppComponents
import com.evernote.util.UpdateGuidLocks
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceDataResponse
import com.obnevio.retrofit.error.ErrorHandler
import app.callback.ApiCallback
import app.network.ApiClient
import com.obnevio.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import app.velvitra.VelviTraStore as VelviTraHelper
import app.velvitra.VelviTraMemberRepository as VelviTraMemberHelper
import app.velvitra.VelviTraNoteStore
import app.velvitra.SpaceNotebookDao as VelviTraNotebookHelper
import app.share3.VelviTra
import app.share3.VelviTraMember
import app.share3.VelviTraNote
import app.share3.VelviTraNotebook
import app.obveto.VelviTraDataCleaner
import app.obveto.VelviTraSyncTask
import app.obveto.PayWallManager

/**
 * 和 Space 相关的网络请求
 */
class SpaceRepository : VelviTraRequestBase() {

    /**
     * The companion keeps the shared repository and is also the AnkoLogger that every info call in
     * this class logs through.
     */
    companion object : AnkoLogger {
        @JvmField
        var instance: SpaceRepository? = null

        /**
         * Creates the repository while instance is null and returns the stored one on later calls.
         */
        fun getInstance(): SpaceRepository {
            if (instance == null) {
                synchronized(SpaceRepository::class.java) {
                    instance = SpaceRepository()
                }
            }
            return instance!!
        }
    }

    /**
     * 批量同步 space
     */
    fun syncSpaces(
        spaceBean: SpaceBean?,
        index: Int?,
        callback: ApiCallback?,
        spaceChildDataSize: SyncOffsets,
        pairs: ArrayList<Pair<Int, Int?>>?,
        spaceGuids: ArrayList<String>?
    ) {
        // Both the bean and the index must be non-null, and unless spaceBean.space is empty, index
        // must lie within it.
        if (spaceBean!!.space.isEmpty()) {
            // An empty space list ends the sync at once, with the same three steps that follow the
            // last space of a full run.
            callback?.onEvent()
            RxBus.getInstance().post(VelviTraRequestAllData())
            VelviTraNoteSyncManager.instance.syncPendingNotes()
            return
        }
        // index selects the space handled by this call; later calls move on with index + 1 until
        // every space has been added to spaceGuids.
        val spaceProto = spaceBean.space[index!!]!!
        val spaceGuid = spaceProto.guid
        // Observable.create defers the body until subscription, so the body reads the offsets as
        // they stand when the request is made.
        val requestBody: Observable<JsonObject> = Observable.create { emitter ->
            emitter.onNext(createSpaceDataBody(spaceGuid, pairs, spaceChildDataSize))
            emitter.onComplete()
        }
        // Pairs the auth token with the body so that each call to syncSpaces makes exactly one
        // getSpaceData request.
        Observable.zip(
            authTokenObservable,
            requestBody,
            BiFunction<String, JsonObject, Pair<String, JsonObject>> { session, body ->
                Pair(session, body)
            }
        )
            .flatMap { ApiClient.getInstance().createApiService().getSpaceData(it.first, it.second) }
            .doOnNext { bean: SpaceDataResponse ->
                // (data type, offset) of the lists that still have pages left on the server
                val pendingPairs = ArrayList<Pair<Int, Int?>>()
                // Notebook and note tombstones are cleaned up through VelviTraDataCleaner before
                // the note list of this page is inserted.
                if (bean.tombstoneList != null && bean.tombstoneList!!.tombstones!!.isNotEmpty()) {
                    // Only types 2 and 3 are handled in this pass, and neither removal is waited
                    // on; other tombstone types are handled further down.
                    for (proto in bean.tombstoneList!!.tombstones!!) {
                        when (proto.type) {
                            2 -> VelviTraDataCleaner.removeNotebook(spaceProto, proto.guid).subscribe()
                            3 -> VelviTraDataCleaner.removeNote(spaceProto, proto.guid, true).subscribe()
                        }
                    }
                }
                // The offset grows by the page size: a first page of 100 notes moves noteOffset
                // from 0 to 100.
                if (bean.noteList != null && bean.noteList!!.noteMetadata.isNotEmpty()) {
                    spaceChildDataSize.noteOffset += bean.noteList?.noteMetadata?.size!!
                    for (i in 0 until bean.noteList!!.noteMetadata.size) {
                        // Inactive notes are removed, and each removal completes before the page
                        // is inserted.
                        if (bean.noteList!!.noteMetadata[i].isActive == false) {
                            VelviTraDataCleaner.removeNote(spaceProto, bean.noteList!!.noteMetadata[i].guid, false)
                                .blockingSubscribe()
                        }
                    }
                    val notes = NotesMetadataListBean.toVelviTraNote(bean.noteList!!.noteMetadata)
                    // The insert completes before the notes are queued with the sync manager.
                    VelviTraNoteStore().insert(notes).blockingSubscribe()
                    VelviTraNoteSyncManager.instance.enqueueVelviTraNotes(notes)
                }
                if (bean.notebookList != null && bean.notebookList!!.notebooks.isNotEmpty()) {
                    spaceChildDataSize.notebookOffset += bean.notebookList?.notebooks?.size!!
                    // The notebook insert starts here but is not waited on, unlike the note
                    // insert.
                    VelviTraNotebookHelper().insert(NoteBookListBean.toVelviTraNoteBookList(bean.notebookList!!.notebooks))
                        .subscribe()
                }
                if (bean.memberList != null && bean.memberList!!.members.isNotEmpty()) {
                    spaceChildDataSize.memberOffset += bean.memberList?.members?.size!!
                    VelviTraMemberHelper().insert(MemberListBean.toCoSpacceMember(bean.memberList!!.members))
                        .subscribe()
                }
                // Second pass over the same tombstones: rows are deleted from the local stores by
                // type, and the tombstone offset advances by the page size.
                if (bean.tombstoneList != null && bean.tombstoneList!!.tombstones!!.isNotEmpty()) {
                    spaceChildDataSize.tombstoneOffset += bean.tombstoneList?.tombstones?.size!!
                    // tombstone types: 1 space, 2 notebook, 3 note, 4 member
                    for (proto in bean.tombstoneList!!.tombstones!!) {
                        when (proto.type) {
                            1 -> VelviTraHelper().delete(VelviTra(proto.guid)).subscribe()
                            2 -> VelviTraNotebookHelper().delete(VelviTraNotebook(proto.guid)).subscribe()
                            3 -> VelviTraNoteStore().delete(VelviTraNote(proto.guid, proto.spaceId, true)).subscribe()
                            4 -> VelviTraMemberHelper().delete(VelviTraMember(proto.guid, proto.spaceId)).subscribe()
                        }
                    }
                }
                // Set to true by any kind that still has pages; only the note check sets it back
                // to false, so it must run first.
                var hasMore: Boolean
                // Another page is needed only when this page was non-empty, the running offset is
                // still below the server total and the space's update count is above the count
                // stored here. Example: total 250 and pages of 100 give offsets 100 and 200 (more
                // pages), then 250 (done).
                if (bean.noteList != null && bean.noteList!!.noteMetadata != null &&
                    bean.noteList!!.noteMetadata.size > 0 && spaceChildDataSize.noteOffset > 0 &&
                    spaceChildDataSize.noteOffset < bean.noteList?.total!! &&
                    spaceProto.notesUpdateCount > getNotesMetaUpdateCount2(spaceProto.guid)
                ) {
                    // The next request uses the offset the server returned for this list, not the
                    // local running count.
                    pendingPairs.add(Pair(3, bean.noteList!!.offset))
                    hasMore = true
                } else {
                    // Once notes are complete, the offset is cleared and the server count is
                    // saved, so the next sync asks for note pages again only if that count has
                    // risen.
                    spaceChildDataSize.noteOffset = 0
                    updateNotesMetaCount(spaceProto.guid, spaceProto.notesUpdateCount)
                    hasMore = false
                }
                // Same check for notebooks (kind 2); completing resets notebookOffset and saves
                // the notebook update count.
                if (bean.notebookList != null && bean.notebookList!!.notebooks != null &&
                    bean.notebookList!!.notebooks.size > 0 && spaceChildDataSize.notebookOffset > 0 &&
                    spaceChildDataSize.notebookOffset < bean.notebookList?.total!! &&
                    spaceProto.notebooksUpdateCount > getNoteBookUpdateCount2(spaceProto.guid)
                ) {
                    pendingPairs.add(Pair(2, bean.notebookList!!.offset))
                    hasMore = true
                } else {
                    spaceChildDataSize.notebookOffset = 0
                    updateNoteBookCount(spaceProto.guid, spaceProto.notebooksUpdateCount)
                }
                // Same check for members (kind 4), with the member offset and member update count.
                if (bean.memberList != null && bean.memberList!!.members != null &&
                    bean.memberList!!.members.size > 0 && spaceChildDataSize.memberOffset > 0 &&
                    spaceChildDataSize.memberOffset < bean.memberList?.total!! &&
                    spaceProto.membersUpdateCount > getMemberUpdateCount2(spaceProto.guid)
                ) {
                    pendingPairs.add(Pair(4, bean.memberList!!.offset))
                    hasMore = true
                } else {
                    spaceChildDataSize.memberOffset = 0
                    updateMemberCount(spaceProto.guid, spaceProto.membersUpdateCount)
                }
                // Same check for tombstones (kind 5), with the tombstone offset and tombstone
                // update count.
                if (bean.tombstoneList != null && bean.tombstoneList!!.tombstones != null &&
                    bean.tombstoneList!!.tombstones!!.size > 0 && spaceChildDataSize.tombstoneOffset > 0 &&
                    spaceChildDataSize.tombstoneOffset < bean.tombstoneList?.total!! &&
                    spaceProto.tombstoneUpdateCount > getTombstoneUpdateCount2(spaceProto.guid)
                ) {
                    pendingPairs.add(Pair(5, bean.tombstoneList!!.offset))
                    hasMore = true
                } else {
                    spaceChildDataSize.tombstoneOffset = 0
                    updateTombstoneCount(spaceProto.guid, spaceProto.tombstoneUpdateCount)
                }
                // Recursing with the same index and the same SyncOffsets asks only for the kinds
                // listed in pendingPairs.
                if (hasMore) {
                    syncSpaces(spaceBean, index, callback, spaceChildDataSize, pendingPairs, spaceGuids)
                } else {
                    // The space is finished: its update count is saved and its guid is counted
                    // toward the total.
                    updateSpaceCount(spaceProto.guid, spaceProto.spaceUpdateCount)
                    spaceGuids!!.add(spaceProto.guid)
                    // With 3 spaces, the third finished guid brings spaceGuids to size 3, which
                    // ends the run; before that, the next index starts with fresh offsets and null
                    // pairs, so every kind is requested.
                    if (spaceGuids.size >= spaceBean.space.size) {
                        info { "getSpaceList success" }
                        callback?.onEvent()
                        RxBus.getInstance().post(VelviTraRequestAllData())
                        VelviTraNoteSyncManager.instance.syncPendingNotes()
                    } else {
                        syncSpaces(spaceBean, index + 1, callback, SyncOffsets(), null, spaceGuids)
                    }
                }
            }
            .doOnError { callback?.onError(it as? ErrorHandler.ApiException) }
            .subscribe({ }, { }, { })
    }

    /**
     * Builds a one-space list holding only the guid and its stored space update count, then runs
     * the normal paging sync on it from index 0.
     */
    fun syncSpace(spaceId: String, callback: ApiCallback?) {
        val spaceBean = SpaceBean()
        val spaceProto = SpaceProto()
        spaceProto.guid = spaceId
        spaceProto.spaceUpdateCount = getSpaceUpdateCount2(spaceId)
        spaceBean.space.add(spaceProto)
        getInstance().syncSpaces(spaceBean, 0, callback, SyncOffsets(), null, ArrayList())
    }

    fun syncAllSpaces(callback: ApiCallback?) {
        // When cooperation is not available, this returns without calling the callback.
        if (!checkCooperationAvailable(null)) {
            return
        }

        // Combines the token with the locally stored space guids to build the list request.
        Observable.zip(
            authTokenObservable,
            VelviTraHelper().listSpaceGuids(),
            BiFunction<String, List<String>, Pair<String, List<String>>> { session, guids ->
                Pair(session, guids)
            }
        )
            .flatMap { pair ->
                val body = JsonObject()
                val spaceIds = JsonArray()
                for (spaceId in pair.second) {
                    spaceIds.add(spaceId)
                }
                // The server receives the guids under "clientSpaceIds"; an empty local list sends
                // an empty array.
                body.add("clientSpaceIds", spaceIds)
                ApiClient.getInstance().createApiService().getSpaceList(pair.first, body)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext { spaceBean ->
                val account = AppComponents.accountManager().account
                val notes = account.notes()
                for (i in 0 until spaceBean.space.size) {
                    info { spaceBean.space[i].guid + spaceBean.space[i].name }
                    // This case applies to a space the user does not own that the server reports
                    // inactive while the local active state is still 1.
                    if (spaceBean.space[i].ownerId != account.getUserId().toString() &&
                        spaceBean.space[i].isActive == false &&
                        VelviTraHelper().getActiveState(spaceBean.space[i].guid).blockingFirst() == 1
                    ) {
                        // Logs a fixed message for this case.
                        info { "\u4e0d\u662f\u7a7a\u95f4owner\uff0c\u63a5\u53e3\u8fd4\u56de\u7684isActive == false\uff0c\u672c\u5730\u6570\u636e\u5e93\u7684isActive == true" }
                        val spaceNotes = VelviTraNoteStore().listNotesInSpace(spaceBean.space[i].guid).blockingFirst()
                        for (j in 0 until spaceNotes.size) {
                            val noteGuid = spaceNotes[j].guid
                            // Only notes with unsaved local changes are passed on; clean notes in
                            // the space are left alone.
                            if (notes.isNoteDirty(noteGuid, notes.isLinkedNote(noteGuid))) {
                                info { "\u7a7a\u95f4\u4e2d\u7684\u7b14\u8bb0\u662fDirty:$noteGuid" }
                                val defaultNotebookGuid = account.info().getDefaultNotebook()
                                // The note guid goes through UpdateGuidLocks before it is handed
                                // to the task.
                                val resolvedGuid = UpdateGuidLocks.getInstance().getUpdateGuid(account, noteGuid)
                                // The task runs on the shared thread pool, so this loop does not
                                // wait for the duplicates to finish.
                                DuplicateNoteAsyncTask(
                                    AppComponents.visibility().currentActivity,
                                    resolvedGuid,
                                    notes.getNotebookGuidForNote2(noteGuid, notes.isLinkedNote(noteGuid)),
                                    notes.isLinkedNote(noteGuid),
                                    defaultNotebookGuid,
                                    false,
                                    "",
                                    "",
                                    null
                                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                            }
                        }
                    }
                }
            }
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext { spaceBean ->
                for (velviTra in VelviTraHelper().listSpaceModelsWithTrash().blockingFirst()) {
                    for (proto in spaceBean.space) {
                        if (proto.guid == velviTra.guid) {
                            // A space is restored only when it is inactive locally but active on
                            // the server.
                            if (!velviTra.isActive!!) {
                                if (proto.isActive!!) {
                                    val activateObservable: Observable<Boolean> = VelviTraHelper()
                                        .restoreBySpaceId(proto.guid)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .onErrorReturnItem(false)
                                    // onErrorReturnItem(false) turns a failed restore into false,
                                    // so it does not end the sync, and blocking makes the restore
                                    // finish before the insert.
                                    activateObservable.blockingSubscribe()
                                }
                            }
                        }
                    }
                }
                // The whole list is inserted after any restores, and the insert completes before
                // the paywall limits are updated.
                VelviTraHelper().insert(SpaceBean.toVelviTraList(spaceBean)).blockingSubscribe()
                PayWallManager.instance!!.updateNotebookLimit(spaceBean.payWalls, spaceBean.notebookLimit)
            }
            .doOnNext { spaceBean ->
                syncSpaces(spaceBean, 0, object : ApiCallback {
                    override fun onEvent(vararg event: Any?) {
                        info { spaceBean.space.size }
                        callback?.onEvent(*event)
                    }

                    override fun onError(error: ErrorHandler.ApiException?) {
                        info { error }
                        callback?.onError(error)
                    }
                }, SyncOffsets(), null, ArrayList())
            }
            .doOnError { callback?.onError(it as? ErrorHandler.ApiException) }
            .subscribe({ }, { }, { })
    }

    /**
     * Does the same list request and local update as syncAllSpaces, but skips the dirty-note step
     * and the paging sync, and passes the list itself to the callback.
     */
    fun refreshSpaces(callback: ApiCallback?) {
        // When cooperation is not available, the cast requires the callback to be a
        // VelviTraSyncTask.Callback; it then receives an ApiException with code 1002.
        if (!checkCooperationAvailable(callback)) {
            (callback as VelviTraSyncTask.Callback).onError(ErrorHandler.ApiException("", 1002))
            return
        }
        Observable.zip(
            authTokenObservable,
            VelviTraHelper().listSpaceGuids(),
            BiFunction<String, List<String>, Pair<String, List<String>>> { session, guids ->
                Pair(session, guids)
            }
        )
            .flatMap { pair ->
                val body = JsonObject()
                val spaceIds = JsonArray()
                for (spaceId in pair.second) {
                    spaceIds.add(spaceId)
                }
                body.add("clientSpaceIds", spaceIds)
                ApiClient.getInstance().createApiService().getSpaceList(pair.first, body)
            }
            .doOnNext { spaceBean ->
                for (velviTra in VelviTraHelper().listSpaceModelsWithTrash().blockingFirst()) {
                    for (proto in spaceBean.space) {
                        if (proto.guid == velviTra.guid) {
                            if (!velviTra.isActive!!) {
                                if (proto.isActive!!) {
                                    val activateObservable: Observable<Boolean> = VelviTraHelper()
                                        .restoreBySpaceId(proto.guid)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .onErrorReturnItem(false)
                                    activateObservable.blockingSubscribe()
                                }
                            }
                        }
                    }
                }
                // The insert completes before the paywall update and before the callback gets the
                // list.
                VelviTraHelper().insert(SpaceBean.toVelviTraList(spaceBean)).blockingSubscribe()
                PayWallManager.instance!!.updateNotebookLimit(spaceBean.payWalls, spaceBean.notebookLimit)
            }
            .doOnNext { spaceBean ->
                callback?.onEvent(spaceBean)
            }
            .doOnError { callback?.onError(it as? ErrorHandler.ApiException) }
            .subscribe({ }, { }, { })
    }

    /**
     * Sends an empty guid list and reports only the response's monolithUsn.
     */
    fun fetchSpaceList(callback: ApiCallback?) {
        // If monolithUsn is null, the !! throws inside doOnNext; doOnError then calls onError with
        // null, because the error is not an ApiException.
        authTokenObservable.flatMap {
            val body = JsonObject()
            body.add("clientSpaceIds", JsonArray())
            ApiClient.getInstance().createApiService().getSpaceList(it, body)
        }
            .doOnNext { spaceBean ->
                callback?.onEvent(spaceBean.monolithUsn!!)
            }
            .doOnError { callback?.onError(it as? ErrorHandler.ApiException) }
            .subscribe({ }, { }, { })
    }

    /**
     * The request body of one getSpaceData call for [spaceGuid]: for each kind of data (2
     * notebooks, 3 notes, 4 members, 5 tombstones) the offset to read from and the update count
     * known here. [pairs] (kind, server offset) limits the request to the kinds that still have
     * pages; null asks for every kind, each from the offset already fetched.
     */
    private fun createSpaceDataBody(spaceGuid: String, pairs: ArrayList<Pair<Int, Int?>>?, offsets: SyncOffsets): JsonObject {
        val body = JsonObject()
        body.addProperty("spaceId", spaceGuid)
        val kinds = JsonArray()
        // With null pairs, all four kinds are requested in this order, each starting from the
        // count fetched so far.
        val requested = pairs ?: arrayListOf(
            Pair(2, offsets.notebookOffset),
            Pair(3, offsets.noteOffset),
            Pair(4, offsets.memberOffset),
            Pair(5, offsets.tombstoneOffset)
        )
        for ((type, offset) in requested) {
            val kind = JsonObject()
            kind.addProperty("type", type)
            // A null server offset is sent as 0.
            kind.addProperty("offset", offset ?: 0)
            // Each kind sends the update count stored here for that kind; any type not matched
            // falls to the tombstone count. Example: pairs [(3, 100)] give one entry with type 3,
            // offset 100 and the stored note count.
            kind.addProperty(
                "updateCount", when (type) {
                    2 -> getNoteBookUpdateCount2(spaceGuid)
                    3 -> getNotesMetaUpdateCount2(spaceGuid)
                    4 -> getMemberUpdateCount2(spaceGuid)
                    else -> getTombstoneUpdateCount2(spaceGuid)
                }
            )
            kinds.add(kind)
        }
        // The per-kind entries go under "dataTypes", next to "spaceId".
        body.add("dataTypes", kinds)
        return body
    }

    /** Holds the caller's callback, which may be replaced while a sync is under way. */
    class OuterCallbackHolder(@Volatile var callback: ApiCallback?)

    /**
     * Item counts already fetched for each kind of space data.
     */
    class SyncOffsets {
        /**
         * Each counter grows by the size of each non-empty page of its kind and goes back to 0
         * once that kind needs no more pages.
         */
        var notebookOffset = 0
        var noteOffset = 0
        var memberOffset = 0
        var tombstoneOffset = 0
    }
}
