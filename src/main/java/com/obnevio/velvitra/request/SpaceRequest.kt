/*
 * Sends shared-space requests to the server and copies the results into the local space, notebook,
 * note and member stores. Each request first gets the account auth token from getSessionObservable
 * and builds a JSON or bean body inside flatMap. It reports back on the main thread, either
 * through FailureCallback (onCancel is the done signal and onError carries an ApiException) or
 * through ApiCallback.onEvent. The member, notebook and note reads skip when the target
 * updateCount is not above the stored one, follow the server's offset page by page until it
 * reaches total, and store the target only after the last page. Create, rename, join-permission
 * and unsubscribe results go through saveSpaceData, which writes them and then removes tombstones
 * one at a time.
 */
package com.obnevio.velvitra.request

import android.util.Log
import com.obnevio.rxbus.RxBus
import app.callback.ApiCallback
import app.callback.FailureCallback
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.velvitra.dbhelperwrapper.VelviTraSearch
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.bean.velvitra.TombstoneProto
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.utils.ObneVioPrefs
import app.velvitra.VelviTraMemberRepository
import app.velvitra.VelviTraNoteStore
import app.velvitra.VelviTraStore
import app.velvitra.SpaceNotebookDao
import app.share3.VelviTra
import app.share3.VelviTraMember
import app.share3.VelviTraNote
import app.share3.VelviTraNotebook
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.obveto.PayWallManager
import app.obveto.ProgressDialogHelper
import app.network.ApiClient

/**
 * Per-space counts are read through getSpaceUpdateCount2, getMemberUpdateCount2,
 * getNoteBookUpdateCount2 and getNotesMetaUpdateCount2, and written through updateMemberCount,
 * updateNoteBookCount and updateNotesMetaCount. Every log line is gated on loggerTag at INFO.
 */
class SpaceRequest : VelviTraRequestBase() {

    /**
     * 获取tombstone列表请求
     */
    private fun getTombstoneList(spaceId: String?, updateCount: Int, offset: Int?, swipeRefreshLayout: FailureCallback?) {
        //updateCount小于记录update说明数据和之前获取的是一样的，避免重复访问
        if (updateCount <= getSpaceUpdateCount2(spaceId)) {
            // Example: with a stored count of 7, a target of 7 calls onCancel and sends no
            // request; only a target of 8 or more reaches the server.
            swipeRefreshLayout?.onCancel()
            return
        }
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "调用 --- getTombstoneListRequest")
        }
        // Holds the last response emitted by the API call so the completion handler can read it.
        // If nothing is emitted it stays null, and completion reports onError.
        var tombstoneResponse: TombstoneListResponse? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject()
            params.addProperty("spaceId", spaceId)
            params.addProperty("offset", offset)
            // The server gets the stored count, not the target, so every page of one sync asks
            // from the same starting point while only the offset moves.
            params.addProperty("updateCount", getSpaceUpdateCount2(spaceId))
            ApiClient.getInstance().createApiService().getTombstoneList(session, params)
        }.doOnNext { commonResponseBean -> tombstoneResponse = commonResponseBean }
            .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
            .doOnError { e ->
                //接口错误直接返回失败
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
            }.doOnComplete {
                // doOnError sits above this handler. Anything thrown here, such as a null guid
                // inside deleteTombstones, therefore reaches only the empty subscribe error
                // handler and no callback.
                val response = tombstoneResponse
                // A missing response and a non-zero status take the same branch. When the response
                // is null, the message falls back to an empty string and the status to 0.
                if (response == null || response.commonResponse.status != 0) {
                    swipeRefreshLayout?.onError(ErrorHandler.ApiException(response?.commonResponse?.msg
                            ?: "", response?.commonResponse?.status ?: 0))
                } else if (response.offset < response.total) {
                    // The next page starts at the offset the server returned. The target
                    // updateCount is passed on unchanged, so each page goes through the same skip
                    // check at the top. Each page's tombstones are deleted before the next page is
                    // requested.
                    deleteTombstones(response.tombstones, object : FailureCallback {
                        override fun onCancel() {
                            // Runs only after every tombstone of this page has been handled, and
                            // uses the server's returned offset as the start of the next page.
                            getTombstoneListStatic(this@SpaceRequest, spaceId, updateCount, response.offset, swipeRefreshLayout)
                        }

                        override fun onError(e: ErrorHandler.ApiException) {
                            // A failed delete ends the paging, and later pages are not requested.
                            swipeRefreshLayout?.onError(e)
                        }
                    }, 0)
                } else {
                    // On the last page, deleteTombstones itself dismisses the progress dialog and
                    // calls the caller's onCancel, even when the page holds no tombstones.
                    deleteTombstones(response.tombstones, swipeRefreshLayout, 0)
                }
            }.subscribe({
                //空白代码块
            }, {
                //空白代码块
            })
    }

    /**
     * 按照顺序删除tombstones中的item
     */
    private fun deleteTombstones(tombstones: ArrayList<TombstoneProto>?, swipeRefreshLayout: FailureCallback?, position: Int?) {
        // This is also the end point when the list is absent or empty: progress is dismissed and
        // onCancel signals done. saveSpaceData and the tombstone paging both finish here.
        if (tombstones == null || tombstones.isEmpty() || position == null) {
            ProgressDialogHelper.dismissProgress()
            swipeRefreshLayout?.onCancel()
            return
        }

        // position must lie between 0 and size - 1. Callers start at 0, and the completion step
        // below adds 1 at a time.
        val tombstoneProto = tombstones[position]

        // Only the id matching the tombstone type is filled below; the other three stay empty
        // strings, and all four store updates still run.
        var spaceId = ""
        var notebookId = ""
        var noteId = ""
        var memberId = ""
        // Types 1 to 4 fill the space, notebook, note and member id; any other type leaves all
        // four ids empty.
        when (tombstoneProto.type) {
            1 -> {
                // !! throws if the tombstone has no guid; the same holds in each branch.
                spaceId = tombstoneProto.guid!!
            }
            2 -> {
                notebookId = tombstoneProto.guid!!
            }
            3 -> {
                noteId = tombstoneProto.guid!!
            }
            4 -> {
                memberId = tombstoneProto.guid!!
            }
        }

        // The four updates are merged and subscribed on io, and completion waits for all of them.
        // The note update also takes the tombstone's own spaceId. The member update takes the
        // local spaceId, which is filled only for type 1.
        Observable.merge(
                VelviTraStore().update(VelviTra(spaceId)),
                SpaceNotebookDao().update(VelviTraNotebook(notebookId)),
                VelviTraNoteStore().update(VelviTraNote(noteId, tombstoneProto.spaceId, true)),
                VelviTraMemberRepository().update(VelviTraMember(memberId, spaceId))
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                    // Example: three tombstones run positions 0, 1 and 2. After position 2, since
                    // 2 >= 3 - 1, progress is dismissed and onCancel fires.
                    if (position >= tombstones.size - 1) {
                        ProgressDialogHelper.dismissProgress()
                        swipeRefreshLayout?.onCancel()
                    } else {
                        // Moving on only after completion keeps the deletes strictly one after
                        // another, in list order. If any store update fails, the empty error
                        // handler ends the sequence and no callback is called.
                        deleteTombstonesStatic(this, tombstones, swipeRefreshLayout, position + 1)
                    }
                }.subscribe({
                    //空白代码块
                }, {
                    //空白代码块
                })

        return
    }

    /**
     * 获取空间成员列表
     */
    private fun getMemberList(spaceId: String?, updateCount: Int, offset: Int?, swipeRefreshLayout: FailureCallback?) {
        //updateCount小于记录update说明数据和之前获取的是一样的，避免重复访问
        if (updateCount <= getMemberUpdateCount2(spaceId)) {
            // Same skip rule as the tombstone read, against the stored member count.
            swipeRefreshLayout?.onCancel()
            return
        }
        // 分页或出错时置空，完成时不再回调
        var memberCallback = swipeRefreshLayout
        // The params always carry the stored count, so every page of one sync asks relative to the
        // same point.
        getSessionObservable().flatMap { session ->
            val params = JsonObject()
            params.addProperty("spaceId", spaceId)
            params.addProperty("offset", offset)
            params.addProperty("updateCount", getMemberUpdateCount2(spaceId))
            ApiClient.getInstance().createApiService().getMemberList(session, params)
        }.flatMap { bean ->
            if (bean.commonResponse.status != 0) {
                // A non-zero status reports onError here and emits false. The false clears
                // memberCallback, so completion neither stores the count nor calls onCancel.
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(bean.commonResponse.status))
                Observable.just(false)
            } else if (bean.offset < bean.total) {
                // More pages remain, so the next page's request starts at once with the server
                // offset. This page's members are inserted in a separate subscription that nobody
                // waits for. Emitting false stops this call from storing the count; only the call
                // that handles the last page does.
                getMemberListStatic(this, spaceId, updateCount, bean.offset, swipeRefreshLayout)
                VelviTraMemberRepository().insertAll(MemberListBean.toCoSpacceMember(bean.members)).subscribe()
                Observable.just(false)
            } else {
                // Last page: the emissions of insertAll flow on, and an empty page emits true.
                // Example: responses with offsets 50, 100 and 120 against a total of 120 give
                // three calls, and only the third stores the target.
                if (bean.members.size > 0) VelviTraMemberRepository().insertAll(MemberListBean.toCoSpacceMember(bean.members))
                else Observable.just(true)
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, it.toString())
                }
                // Stream errors are turned into false, so completion does not save the count or
                // call onCancel; the caller gets onError instead.
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(it, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
                false
            }.subscribe({
                // Any false, whether from a status error, a further page or a caught error,
                // disables the completion step.
                if (it == false) {
                    memberCallback = null
                }
            }, {
                //空白代码块
            }, {
                if (memberCallback != null) {
                    // The target becomes the stored member count, so a repeat call with the same
                    // target skips. spaceId!! throws if spaceId is null.
                    updateMemberCount(spaceId!!, updateCount)
                    memberCallback?.onCancel()
                }
            })
    }

    /**
     * 获取空间笔记本列表
     */
    private fun getNoteBookList(spaceId: String?, updateCount: Int, offset: Int?, swipeRefreshLayout: FailureCallback?) {
        //updateCount小于记录update说明数据和之前获取的是一样的，避免重复访问
        if (updateCount <= getNoteBookUpdateCount2(spaceId)) {
            // Same skip rule, against the stored notebook count.
            swipeRefreshLayout?.onCancel()
            return
        }
        // 分页或出错时置空，完成时不再回调
        var notebookCallback = swipeRefreshLayout
        // Unlike the member read, the false check runs in doOnNext and the completion step runs in
        // doOnComplete, and both sit above onErrorReturn.
        getSessionObservable().flatMap { session ->
            val params = JsonObject()
            params.addProperty("spaceId", spaceId)
            params.addProperty("offset", offset)
            params.addProperty("updateCount", getNoteBookUpdateCount2(spaceId))
            ApiClient.getInstance().createApiService().getNotebookList(session, params)
        }.flatMap { bean ->
            if (bean.commonResponse.status != 0) {
                // Status error: onError is called, then false keeps the count from being stored.
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(bean.commonResponse.status))
                Observable.just(false)
            } else if (bean.offset < bean.total) {
                //根据最新的update更新数据
                getNoteBookListStatic(this, spaceId, updateCount, bean.offset, swipeRefreshLayout)
                // The next page was already requested just above. This page's notebooks are
                // inserted without waiting, and false stops this call from storing the count.
                SpaceNotebookDao().insertAll(NoteBookListBean.toVelviTraNoteBookList(bean.notebooks)).subscribe()
                Observable.just(false)
            } else {
                // Last page: the result of insertAll flows on, or true for an empty page.
                if (bean.notebooks.size > 0) SpaceNotebookDao().insertAll(NoteBookListBean.toVelviTraNoteBookList(bean.notebooks))
                else Observable.just(true)
            }
        }.doOnNext {
            if (it == false) {
                notebookCallback = null
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                //完成
                if (notebookCallback != null) {
                    // Reached only when no false came through. An upstream error also skips it,
                    // because the error ends the stream before doOnComplete. It stores the target
                    // as the notebook count, then calls onCancel.
                    updateNoteBookCount(spaceId, updateCount)
                    swipeRefreshLayout?.onCancel()
                }
            }.onErrorReturn {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, it.toString())
                }
                // Errors become false only after the stream above has already ended, so the
                // completion step does not run for them.
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(it, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
                false
            }.subscribe({
                //空白代码块
            }, {
                //空白代码块
            })
    }

    /**
     * 获取笔记列表
     */
    internal fun getNotesMetadataList(spaceId: String?, updateCount: Int, offset: Int?, swipeRefreshLayout: FailureCallback?) {
        //updateCount小于记录update说明数据和之前获取的是一样的，避免重复访问
        if (updateCount <= getNotesMetaUpdateCount2(spaceId)) {
            // Same skip rule, against the stored note count.
            swipeRefreshLayout?.onCancel()
            return
        }
        // 分页或出错时置空，完成时不再回调
        var notesCallback = swipeRefreshLayout
        getSessionObservable().flatMap { session ->
            val params = JsonObject()
            params.addProperty("spaceId", spaceId)
            params.addProperty("offset", offset)
            params.addProperty("updateCount", getNotesMetaUpdateCount2(spaceId))
            ApiClient.getInstance().createApiService().getNoteList(session, params)
        }.flatMap { bean ->
            if (bean.commonResponse.status != 0) {
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(bean.commonResponse.status))
                Observable.just(false)
            } else if (bean.offset < bean.total) {
                //根据最新的update更新数据
                getNotesMetadataListStatic(this, spaceId, updateCount, bean.offset, swipeRefreshLayout)
                // The next page was already requested. This page is inserted in the background,
                // and false keeps the count from being stored here.
                VelviTraNoteStore().insertAll(NotesMetadataListBean.toVelviTraNote(bean.noteMetadata)).subscribe()
                Observable.just(false)
            } else if (bean.noteMetadata.size > 0) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "获取笔记列表插入数据库成功 $spaceId")
                }
                // Last page with notes: the emissions of insertAll decide whether completion
                // stores the count.
                VelviTraNoteStore().insertAll(NotesMetadataListBean.toVelviTraNote(bean.noteMetadata))
            } else {
                // An empty last page emits true, so completion can store the count.
                Observable.just(true)
            }
        }.doOnNext {
            if (it == false) {
                notesCallback = null
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, it.toString())
                }
                // Here doOnComplete sits below onErrorReturn and still runs after an error has
                // turned into false. The callback is therefore cleared explicitly, so the count is
                // not saved.
                notesCallback = null
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(it, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
                false
            }.doOnComplete {
                // Stores the target as the note count and calls onCancel. spaceId!! throws if
                // spaceId is null.
                if (notesCallback != null) {
                    //完成
                    updateNotesMetaCount(spaceId!!, updateCount)
                    swipeRefreshLayout?.onCancel()
                }
            }.subscribe({
                //空白代码块
            }, {
                //空白代码块
            })

    }

    /**
     * 创建空间网络请求
     */
    fun createSpace(name: String, swipeRefreshLayout: FailureCallback?) {

        // When offline, no request is made and the caller gets an ApiException with status 1002.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            swipeRefreshLayout?.onError(ErrorHandler.ApiException("", 1002))
            return
        }

        // Set by doOnNext and read on completion.
        var spaceListResponse: UpdateDataBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject()
            params.addProperty("name", name)
            ApiClient.getInstance().createApiService().createSpace(session, params)
        }.doOnNext { commonResponseBean -> spaceListResponse = commonResponseBean }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                //如果存在errorCode 则出现错误
                if (spaceListResponse?.commonResponse?.status != 0) {
                    // A null response does not compare equal to 0. A call that emitted nothing
                    // therefore also lands here, with an empty message and status 0.
                    swipeRefreshLayout?.onError(ErrorHandler.ApiException(spaceListResponse?.commonResponse?.msg
                            ?: "", spaceListResponse?.commonResponse?.status ?: 0))
                } else {
                    // Writes the returned space and lists, then processes the tombstones. The
                    // caller's onCancel comes from deleteTombstones when that finishes. doOnError
                    // sits below this handler, so anything thrown here reaches the caller as
                    // onError.
                    saveSpaceData(spaceListResponse, swipeRefreshLayout)
                }
            }.doOnError { e ->
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
            }.subscribe({
                //空白代码段
            }, {
                //空白代码段
            })
    }

    /**
     * 创建空间网络请求
     */
    fun createSpaceWithNotebooks(spaceName: String, notebookNames: List<String>): Observable<UpdateDataBean> {
        // Nothing is sent until the caller subscribes. The token is used both as the session
        // argument and inside the body. Checking the status and choosing threads for the result
        // are left to the caller.
        return getSessionObservable().flatMap {
            // Each name becomes one notebook entry, in list order; an empty list sends none.
            val notebooks = notebookNames.map { notebookName -> CreateSpaceRetrofitParams.Notebook(notebookName) }
            val body = CreateSpaceRetrofitParams(it, spaceName, notebooks)
            ApiClient.getInstance().createApiService().createSpaceAndNotebooks(it, body = body)
        }
    }

    /**
     * Changes only the update-count cache; no store record is removed.
     */
    fun removeLocalSpace(spaceId: String) {
        try {
            //移除spaceId对应的记录
            val spaceUpdateCount = loadSpaceCache()
            // The cache is loaded, edited and written back whole, under the same preferences key
            // that removeSpaces uses.
            val size = spaceUpdateCount.spaces.size
            for (i in 0 until size) {
                if (spaceId == spaceUpdateCount.spaces[i].spaceId) {
                    // break is needed because removeAt shifts later entries down and shortens the
                    // list, so going on up to the old size would index past the end. Only the
                    // first matching entry is removed.
                    spaceUpdateCount.spaces.removeAt(i)
                    break
                }
            }
            // 更新sp
            ObneVioPrefs.putString(Evernote.getAppContext(), "sp_co_space_space_update_count", toJson2(spaceUpdateCount))
        } catch (e: Exception) {
            // Any failure while loading, editing or writing is only logged, and the caller is not
            // told.
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     * 删除空间网络请求
     */
    fun deleteSpace(spaceId: String, swipeRefreshLayout: FailureCallback?) {

        // When offline, the caller gets status 1002 and no request is sent.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.onError(ErrorHandler.ApiException("", 1002))
            }
            return
        }
        // The progress dialog is dismissed in the completion handler and in the error path.
        ProgressDialogHelper.showProgress()

        var spaceListResponse: UpdateDataBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject()
            params.addProperty("spaceId", spaceId)
            // The notebook update count is sent as updateCount for this call.
            params.addProperty("updateCount", getNoteBookUpdateCount2(spaceId))
            ApiClient.getInstance().createApiService().deleteSpace(session, params)
        }.doOnNext { commonResponseBean -> spaceListResponse = commonResponseBean }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                // Dismissed before the status check so both outcomes close the dialog; doOnError
                // covers a failed request.
                ProgressDialogHelper.dismissProgress()
                //如果存在errorCode 则出现错误
                if (spaceListResponse?.commonResponse?.status != 0) {
                    swipeRefreshLayout?.onError(ErrorHandler.ApiException(spaceListResponse?.commonResponse?.msg
                            ?: "", spaceListResponse?.commonResponse?.status ?: 0))
                } else {
                    // The local space record is removed only after the server has confirmed.
                    // onCancel follows the local delete, and if the local delete fails, no
                    // callback is called.
                    VelviTraStore().deleteAll(arrayListOf(VelviTra(spaceId)))
                        .subscribe({
                            swipeRefreshLayout?.onCancel()
                        }, {
                            //空白代码块
                        })
                }
            }.doOnError { e ->
                ProgressDialogHelper.dismissProgress()
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
            }.subscribe({
                //空白代码段
            }, {
                //空白代码段
            })
    }


    /**
     * 删除空间列表网络请求
     */
    fun deleteSpaces(spaceIds: Array<String>, swipeRefreshLayout: FailureCallback?) {

        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            swipeRefreshLayout?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        // Every exit below dismisses the dialog: the error-status branch, the result of the local
        // delete and doOnError.
        ProgressDialogHelper.showProgress()

        var spaceListResponse: CommonResponseBean? = null
        getSessionObservable().flatMap {
            val params = CommonParams()
            params.guids = spaceIds
            ApiClient.getInstance().createApiService().deleteSpaces(it, params)
        }.doOnNext { commonResponseBean -> spaceListResponse = commonResponseBean }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                //如果存在errorCode 则出现错误
                if (spaceListResponse!!.commonResponse.status != 0) {
                    // spaceListResponse!! throws when no response was emitted. The throw from
                    // doOnComplete goes to the doOnError below, so the caller still gets onError
                    // and the dialog closes.
                    ProgressDialogHelper.dismissProgress()
                    swipeRefreshLayout?.onError(ErrorHandler.ApiException(spaceListResponse!!.commonResponse.msg,
                            spaceListResponse!!.commonResponse.status))
                } else {
                    val arrays = ArrayList<VelviTra>()
                    // Each id is added to the batch store delete, and its entry is dropped from
                    // the update-count cache first.
                    spaceIds.forEach {
                        arrays.add(VelviTra(it))
                        removeLocalSpace(it)
                    }

                    // Dismissal and onCancel run for the item that deleteAll emits, mapped to
                    // true.
                    VelviTraStore().deleteAll(arrays).map {
                        true
                    }.subscribe {
                        ProgressDialogHelper.dismissProgress()
                        swipeRefreshLayout?.onCancel()
                    }
                }
            }.doOnError { e ->
                ProgressDialogHelper.dismissProgress()
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
            }.subscribe({
                //空白代码段
            }, {
                //空白代码段
            })
    }

    /**
     * 退出指定的shareSpace
     */
    fun exitSpace(spaceId: String, swipeRefreshLayout: ApiCallback?) {

        // When offline, 1002 is reported without a request.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.onError(ErrorHandler.ApiException("", 1002))
            }
            return
        }
        var spaceListResponse: CommonResponseBean? = null
        getSessionObservable().flatMap {
            val params = SpaceIdRequestBean()
            params.spaceId = spaceId
            // The body is a SpaceIdRequestBean rather than a JSON object.
            ApiClient.getInstance().createApiService().exitSpace(it, params)
        }.doOnNext { commonResponseBean -> spaceListResponse = commonResponseBean }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                //如果存在errorCode 则出现错误
                val data = spaceListResponse
                if (data?.commonResponse?.status != 0) {
                    swipeRefreshLayout?.onError(ErrorHandler.ApiException(spaceListResponse?.commonResponse?.msg
                            ?: "", spaceListResponse?.commonResponse?.status ?: 0))
                } else {
                    // On success the whole response is passed as the one onEvent argument; no
                    // local store or cache is changed here.
                    swipeRefreshLayout?.onEvent(data)
                }
            }.doOnError { e ->
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
            }.subscribe({
                //空白代码段
            }, {
                //空白代码段
            })
    }

    /**
     * The invitation link of the space (generateLink through SessionBodyMapper): on success the
     * link URL goes to onEvent as its one argument; a failed or unreachable request goes to onError.
     */
    fun getShareLink(spaceId: String, callback: ApiCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        // SessionBodyMapper turns the token into a value, and flatMap casts that value to the
        // request observable. A value of any other type fails the cast and reaches the error
        // handler. No subscribeOn is set here, so the token read runs on io through
        // getSessionObservable.
        getSessionObservable().map(SessionBodyMapper(spaceId))
            .flatMap {
                @Suppress("UNCHECKED_CAST")
                it as Observable<GenerateLinkResponseBean>
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data.commonResponse?.status != 0 || data.url.isNullOrEmpty()) {
                    // Status 0 with a null or empty url still counts as a failure.
                    callback?.onError(ErrorHandler.ApiException(data.commonResponse?.msg ?: "", data.commonResponse?.status ?: 0))
                } else {
                    callback?.onEvent(data.url)
                }
            }, { e ->
                callback?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
            })
    }

    /**
     * 获取session
     */
    fun getSessionObservable(): Observable<String> {
        // The token read and all downstream work up to the next observeOn run on io. Since this
        // subscribeOn is the one nearest the source, a caller's later subscribeOn(mainThread) does
        // not move the read.
        return getAuthSessionObservable()
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
    }

    /**
     * 获取session   =>  rxjava
     */
    fun getAuthSessionObservable(): Observable<String> {
        // Emits the current auth token once and then completes.
        return Observable.create<String> { emitter ->
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "获取session onNext")
            }
            emitter.onNext(AppComponents.accountManager().account.authToken)
            // The fallback token for onErrorReturnItem is read when this method is called, not
            // when an error occurs. That read happens on the caller's thread, and a failure there
            // throws out of the method.
            emitter.onComplete()
        }.onErrorReturnItem(AppComponents.accountManager().account.authToken)
    }

    /**
     * 获取空间详细数据包括笔记本等
     */
    fun getSpaceDetail(spaceId: String, swipeRefreshLayout: FailureCallback?) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "getSpaceDetailData --- $spaceId")
        }

        // When offline, 1002 is reported and neither the list nor the notebooks are requested.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            swipeRefreshLayout?.onError(ErrorHandler.ApiException("", 1002))
            return
        }

        // Receives the space list. Its onError only logs.
        val callback = object : ApiCallback {
            override fun onError(e: ErrorHandler.ApiException?) {
                if (Log.isLoggable(this@SpaceRequest.loggerTag, Log.INFO)) {
                    Log.i(this@SpaceRequest.loggerTag, e?.toString() ?: "null")
                }
            }

            override fun onEvent(vararg anys: Any?) {

                // anys[0] must be a SpaceBean; anything else throws ClassCastException.
                val responseBean = anys[0] as SpaceBean
                if (PayWallManager.instance == null) {
                    // Creates the shared PayWallManager once. The second null check inside the
                    // lock stops two racing callers from each creating one.
                    synchronized(PayWallManager::class.java) {
                        if (PayWallManager.instance == null) {
                            PayWallManager.instance = PayWallManager()
                        }
                    }
                }

                // The notebook limit and pay walls from the response are applied before any
                // notebook sync starts.
                PayWallManager.instance!!.updateNotebookLimit(responseBean.payWalls,
                    responseBean.notebookLimit)

                responseBean.let {
                    it.space.forEach { space ->
                        if (space.guid == spaceId) {
                            // Only the space whose guid equals spaceId is synced, starting with
                            // its notebooks from offset 0. If no space matches, swipeRefreshLayout
                            // is never called from this callback.
                            requestNoteBooksForAllData(this@SpaceRequest, space, object : FailureCallback {
                                override fun onCancel() {
                                    if (Log.isLoggable(this@SpaceRequest.loggerTag, Log.INFO)) {
                                        Log.i(this@SpaceRequest.loggerTag, "getSpaceDetailData --- success $spaceId")
                                    }
                                    swipeRefreshLayout?.onCancel()
                                }

                                override fun onError(e: ErrorHandler.ApiException) {
                                    if (Log.isLoggable(this@SpaceRequest.loggerTag, Log.INFO)) {
                                        Log.i(this@SpaceRequest.loggerTag, "getSpaceDetailData --- failed $spaceId")
                                    }
                                    swipeRefreshLayout?.onError(e)
                                }
                            }, null)
                        }
                    }
                }
            }
        }

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "进入requestSpaceWithData方法")
        }

        // zip emits once both the token and the list of local guids have arrived, pairing the
        // first item of each. The pair then goes through SpaceListRequestMapper. Any error up to
        // that point is replaced by the item from EmptySpaceBeanFallback. SpaceResultHandler hands
        // the item to callback, then SpaceBeanIgnorer and SpaceListInsertMapper run before
        // SpaceErrorNotifier receives items and ErrorCallbackConsumer3 receives errors.
        Observable.zip(getSessionObservable(), VelviTraStore().listSpaceGuids(), SessionGuidsPairCombiner)
                .observeOn(Schedulers.io())
                .flatMap(SpaceListRequestMapper(this))
                .onErrorReturn(EmptySpaceBeanFallback(this))
                .doOnNext(SpaceResultHandler(this, callback))
                .doOnNext(SpaceBeanIgnorer)
                .flatMap(SpaceListInsertMapper(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(SpaceErrorNotifier(swipeRefreshLayout),
                        ErrorCallbackConsumer3(swipeRefreshLayout),
                        Functions.EMPTY_ACTION)
    }

    /**
     * 获取空间使用情况
     */
    fun getSpaceLimit(spaceId: String): Observable<SpaceLimitBean> {
        // When offline an empty SpaceLimitBean is returned, and any failure below returns one too.
        // Subscribers therefore see a value in these cases, not an error.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            return Observable.just(SpaceLimitBean())
        }
        // No scheduler is set here, so the token read runs on the subscribing thread.
        return getAuthSessionObservable()
            .flatMap {
                ApiClient.getInstance().createApiService().getSpaceLimits(it, SpaceIdRequestBean().also {
                    it.spaceId = spaceId
                })
            }.onErrorReturnItem(SpaceLimitBean())
    }

    /**
     * 更新空间的JoinPermission
     */
    fun updateJoinPermission(spaceId: String, joinPermission: Int, swipeRefreshLayout: FailureCallback?) {

        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.onError(ErrorHandler.ApiException("", 1002))
            }
            return
        }

        var spaceListResponse: UpdateDataBean? = null
        getSessionObservable().flatMap {
            val params = JsonObject()
            params.addProperty("spaceId", spaceId)
            params.addProperty("joinPermission", joinPermission)
            // The notebook update count is sent as updateCount.
            params.addProperty("updateCount", getNoteBookUpdateCount2(spaceId))
            ApiClient.getInstance().createApiService().modifySpaceJoinPermission(it, params)
        }.doOnNext { commonResponseBean -> spaceListResponse = commonResponseBean }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                // let runs with a possibly null response; a null response and a non-zero status
                // both take the else branch.
                spaceListResponse.let {
                    if (it != null && it.commonResponse.status == 0) {
                        // saveSpaceData gets no callback, so onCancel fires right away, before the
                        // local writes finish.
                        saveSpaceData(spaceListResponse)
                        swipeRefreshLayout?.onCancel()
                    } else {
                        // With a null response the !! throws inside doOnComplete. The doOnError
                        // below catches it, so the caller gets onError with the JSON error type.
                        swipeRefreshLayout?.onError(ErrorHandler.ApiException(spaceListResponse?.commonResponse!!.msg,
                                spaceListResponse?.commonResponse!!.status))
                    }
                }
            }.doOnError { e -> swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION)) }.subscribe({
                //空白代码段
            }, {
                //空白代码段
            })
    }

    /**
     * 重命名space
     */
    fun renameSpace(spaceId: String, spaceName: String, swipeRefreshLayout: FailureCallback?) {

        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.onError(ErrorHandler.ApiException("", 1002))
            }
            return
        }
        // The dialog is closed on every path below: error status, the save wrapper and doOnError.
        ProgressDialogHelper.showProgress()
        var spaceListResponse: UpdateDataBean? = null
        getSessionObservable().flatMap {
            val params = JsonObject()
            params.addProperty("name", spaceName)
            params.addProperty("spaceId", spaceId)
            // Unlike the other update calls, this one sends the stored space count.
            params.addProperty("updateCount", getSpaceUpdateCount2(spaceId))
            ApiClient.getInstance().createApiService().modifySpaceName(it, params)
        }.doOnNext { commonResponseBean -> spaceListResponse = commonResponseBean }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                //如果存在errorCode 则出现错误
                if (spaceListResponse!!.commonResponse.status != 0) {
                    // A null response makes !! throw before this branch; doOnError below then
                    // dismisses the dialog and reports onError.
                    ProgressDialogHelper.dismissProgress()
                    swipeRefreshLayout?.onError(ErrorHandler.ApiException(spaceListResponse!!.commonResponse.msg,
                            spaceListResponse!!.commonResponse.status))
                } else {
                    // The wrapper waits for saveSpaceData, including the tombstone deletes, before
                    // it closes the dialog and calls onCancel.
                    saveSpaceData(spaceListResponse, object : FailureCallback {
                        override fun onCancel() {
                            ProgressDialogHelper.dismissProgress()
                            swipeRefreshLayout?.onCancel()
                        }

                        override fun onError(e: ErrorHandler.ApiException) {
                            ProgressDialogHelper.dismissProgress()
                            // Save failures reach the caller wrapped again, with status 1000.
                            swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, 1000))
                        }
                    })
                }
            }.doOnError { e ->
                ProgressDialogHelper.dismissProgress()
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
            }.subscribe({
                //空白代码段
            }, {
                //空白代码段
            })
    }

    /**
     * 退订空间
     */
    fun unsubscribeSpace(spaceId: String, swipeRefreshLayout: FailureCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.onError(ErrorHandler.ApiException("", 1002))
            }
            return
        }
        var unsubscribeBean: UpdateDataBean? = null
        getSessionObservable().flatMap {
            val params = JsonObject()
            params.addProperty("spaceId", spaceId)
            // The notebook update count is sent as updateCount.
            params.addProperty("updateCount", getNoteBookUpdateCount2(spaceId))
            ApiClient.getInstance().createApiService().unsubscribeSpace(it, params)
        }.doOnNext { commonResponseBean -> unsubscribeBean = commonResponseBean }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                //如果存在errorCode 则出现错误
                if (unsubscribeBean!!.commonResponse.status != 0) {
                    // A null response makes !! throw before this branch, and doOnError below turns
                    // that into onError.
                    swipeRefreshLayout?.onError(ErrorHandler.ApiException(unsubscribeBean!!.commonResponse.msg,
                            unsubscribeBean!!.commonResponse.status))
                } else {
                    // No callback is passed, so the onCancel on the next line does not wait for
                    // the local writes.
                    saveSpaceData(unsubscribeBean)
                    swipeRefreshLayout?.onCancel()
                }
            }.doOnError { e -> swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION)) }.subscribe({
                //空白代码段
            }, {
                //空白代码段
            })
    }

    /**
     * 批量删除space
     */
    fun removeSpaces(spaceIds: Array<String>, swipeRefreshLayout: FailureCallback?) {

        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            swipeRefreshLayout?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        ProgressDialogHelper.showProgress()
        // The response is read as a SpaceBean, unlike the single-space calls.
        var spaceListResponse: SpaceBean? = null
        getSessionObservable().flatMap {
            val params = CommonParams()
            params.guids = spaceIds
            ApiClient.getInstance().createApiService().removeSpaces(it, params)
        }.doOnNext { commonResponseBean -> spaceListResponse = commonResponseBean }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                run {

                    //将SPSET中的当前空间值去除
                    try {
                        // The cache entries chosen by SpaceIdFilter are removed before the status
                        // is checked, so they are removed even when the server reports an error.
                        val spaceUpdateCount = loadSpaceCache()
                        //移除spaceIds中各空间的记录
                        spaceUpdateCount.spaces.removeAll(SpaceIdFilter(spaceIds))
                        // 更新sp
                        ObneVioPrefs.putString(Evernote.getAppContext(), "sp_co_space_space_update_count", toJson2(spaceUpdateCount))
                    } catch (e: Exception) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, e.toString())
                        }
                    }

                    //如果存在errorCode 则出现错误
                    if (spaceListResponse!!.commonResponse.status == 0) {
                        // After success, checkSpaces runs on the ids, and each item it emits
                        // starts getMemberList for every id with target 0, offset 0 and no
                        // callback. With target 0, the skip rule lets a request through only when
                        // the stored member count is below 0. Completion closes the dialog, calls
                        // onCancel and posts VelviTraRequestAllData on RxBus.
                        VelviTraSearch.checkSpaces(spaceIds.asList())
                                .doOnNext {
                                    spaceIds.forEach {
                                        getMemberList(it, 0, 0, null)
                                    }
                                }.subscribe({
                                    //空白代码块
                                }, {
                                    //空白代码块
                                }, {
                                    ProgressDialogHelper.dismissProgress()
                                    swipeRefreshLayout?.onCancel()
                                    //更换数据后更新缓存数据
                                    RxBus.getInstance().post(VelviTraRequestAllData())
                                })
                    } else {
                        // Reached only when there is a response. A null one makes the !! above
                        // throw, and doOnError below turns that into dismissal and onError.
                        ProgressDialogHelper.dismissProgress()
                        swipeRefreshLayout?.onError(ErrorHandler.ApiException(spaceListResponse!!.commonResponse.msg,
                                spaceListResponse!!.commonResponse.status))
                    }
                }
            }.doOnError { e ->
                ProgressDialogHelper.dismissProgress()
                swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_JSON_EXCEPTION))
            }.subscribe({
                //空白代码段
            }, {
                //空白代码段
            })

    }


    fun saveSpaceData(updateData: UpdateDataBean?, swipeRefreshLayout: FailureCallback? = null) {
        // Null data ends at once with dismissal and onCancel.
        if (updateData == null) {
            ProgressDialogHelper.dismissProgress()
            swipeRefreshLayout?.onCancel()
            return
        }

        // applySpaceProto receives the space before any store write.
        updateData.space?.let { applySpaceProto(it) }
        val space = updateData.space
        // Each of the four parts is either a store write or a plain true when the response lacks
        // it, so merge always gets four sources.
        val tempSpace =
                if (space != null) {
                    VelviTraStore().update(SpaceBean.toVelviTra(space))
                } else {
                    Observable.just(true)
                }
        val notebooks = updateData.notebooks
        val tempNotebooks = if (notebooks != null) SpaceNotebookDao().insertAll(NoteBookListBean.toVelviTraNoteBookList(notebooks)) else Observable.just(true)
        val notes = updateData.notes
        val tempNotes = if (notes != null) VelviTraNoteStore().insertAll(NotesMetadataListBean.toVelviTraNote(notes)) else Observable.just(true)
        val members = updateData.members
        val tempMembers = if (members != null) VelviTraMemberRepository().insertAll(MemberListBean.toCoSpacceMember(members)) else Observable.just(true)
        // The merged writes are subscribed on io. Tombstones are deleted only after all four
        // writes complete, and deleteTombstones then calls onCancel. A write error reports the
        // database error type and skips the tombstones.
        Observable.merge(tempSpace, tempNotebooks, tempNotes, tempMembers).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            deleteTombstones(updateData.tombstones, swipeRefreshLayout, 0)
        }.doOnError { e ->
            swipeRefreshLayout?.onError(ErrorHandler.ApiException(e, ErrorHandler.ErrorCodeJava.ERROR_TYPE_DATABASE_ERROR))
        }.subscribe({
            //空白代码段
        }, {
            //空白代码段
        })
    }

    /**
     * What a loaded space list does here besides the caller's callback: the sync USN is brought in
     * line with the server's (see [MonolithUsnUpdater]).
     */
    fun onSpaceBeanLoaded(spaceBean: SpaceBean) {
        MonolithUsnUpdater.accept(spaceBean)
    }

    companion object {

        /**
         * Only setInstance assigns it, so getInstance returns null until then.
         */
        private var instance: SpaceRequest? = null

        fun getInstance(): SpaceRequest? {
            return instance
        }

        fun setInstance(instance: SpaceRequest?) {
            Companion.instance = instance
        }

        /**
         * The third argument is passed on as the target count and the fourth as the page offset.
         */
        fun getTombstoneListStatic(spaceRequest: SpaceRequest, spaceId: String?, spaceUpdateCounts: Int, updateCount: Int?, swipeRefreshLayout: FailureCallback?) {
            spaceRequest.getTombstoneList(spaceId, spaceUpdateCounts, updateCount, swipeRefreshLayout)
        }

        /**
         * Lets the completion handler in deleteTombstones move on to the next position.
         */
        fun deleteTombstonesStatic(spaceRequest: SpaceRequest, tombstones: ArrayList<TombstoneProto>?, swipeRefreshLayout: FailureCallback?, position: Int?) {
            spaceRequest.deleteTombstones(tombstones, swipeRefreshLayout, position)
        }

        /**
         * lastUpdateCount is passed on as the page offset; the same holds for the two forwarders
         * below.
         */
        fun getMemberListStatic(spaceRequest: SpaceRequest, spaceId: String?, updateCount: Int, lastUpdateCount: Int?, swipeRefreshLayout: FailureCallback?) {
            spaceRequest.getMemberList(spaceId, updateCount, lastUpdateCount, swipeRefreshLayout)
        }

        fun getNoteBookListStatic(spaceRequest: SpaceRequest, spaceId: String?, updateCount: Int, lastUpdateCount: Int?, swipeRefreshLayout: FailureCallback?) {
            spaceRequest.getNoteBookList(spaceId, updateCount, lastUpdateCount, swipeRefreshLayout)
        }

        fun getNotesMetadataListStatic(spaceRequest: SpaceRequest, spaceId: String?, updateCount: Int, lastUpdateCount: Int?, swipeRefreshLayout: FailureCallback?) {
            spaceRequest.getNotesMetadataList(spaceId, updateCount, lastUpdateCount, swipeRefreshLayout)
        }

        /**
         * Starts at offset 0 with the space's notebooksUpdateCount as the target.
         * NoteBooksRequestCallback, built from the same request, space and caller callback,
         * receives the outcome.
         */
        fun requestNoteBooksForAllData(spaceRequest: SpaceRequest, spaceBean: SpaceProto, swipeRefreshLayout: FailureCallback?, spaceUpdateCount: Int?) {
            if (Log.isLoggable(spaceRequest.loggerTag, Log.INFO)) {
                Log.i(spaceRequest.loggerTag, "requestNoteBooksForAllData --- " + spaceBean.guid)
            }
            spaceRequest.getNoteBookList(spaceBean.guid, spaceBean.notebooksUpdateCount,
                    0, NoteBooksRequestCallback(spaceRequest, spaceBean, swipeRefreshLayout))
        }

        /**
         * Starts at offset 0 with the space's notesUpdateCount as the target.
         * NotesMetaRequestCallback, built from the same request, space and caller callback,
         * receives the outcome.
         */
        fun requestNotesMetaForAllData(spaceRequest: SpaceRequest, spaceBean: SpaceProto, swipeRefreshLayout: FailureCallback?) {
            if (Log.isLoggable(spaceRequest.loggerTag, Log.INFO)) {
                Log.i(spaceRequest.loggerTag, "requestNotesMetaForAllData --- " + spaceBean.guid)
            }
            spaceRequest.getNotesMetadataList(spaceBean.guid, spaceBean.notesUpdateCount, 0,
                NotesMetaRequestCallback(spaceRequest, spaceBean, swipeRefreshLayout))
        }

        /**
         * Starts at offset 0 with the space's tombstoneUpdateCount as the target. The caller's
         * callback is wrapped in DelegatingCallback.
         */
        fun requestTombstoneListForAllData(spaceRequest: SpaceRequest, spaceBean: SpaceProto, swipeRefreshLayout: FailureCallback?) {
            if (Log.isLoggable(spaceRequest.loggerTag, Log.INFO)) {
                Log.i(spaceRequest.loggerTag, "requestTombstoneListForAllData --- " + spaceBean.guid)
            }
            spaceRequest.getTombstoneList(spaceBean.guid, spaceBean.tombstoneUpdateCount, 0,
                    DelegatingCallback(swipeRefreshLayout))
        }

    }
}
