/*
 * Sends a space's membership requests to the server and reports each result through a callback:
 * join requests, join-permission queries, invitations, role changes, member removal and
 * signed-access checks. Each public method first checks the network, then flatMaps the session
 * observable into one API call whose JSON body it builds, running on the io scheduler. A per-call
 * Ref.ObjectRef links two helpers: a capture consumer stores the emitted response in doOnNext, and
 * a completion action reads it in doOnComplete. Status 0 counts as success, and some methods then
 * update local space data before calling onCancel. Any other status, or a stream error, reaches
 * onError.
 */
package com.obnevio.velvitra.request

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.InviteUserInfoBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import app.callback.ApiCallback
import app.callback.FailureCallback
import app.network.ApiClient
import kotlin.jvm.internal.Ref
import com.obnevio.utils.Md5Utils
import app.velvitra.VelviTraStore
import app.share3.VelviTra
import java.util.ArrayList
import io.reactivex.functions.Action as a_2
import io.reactivex.functions.Consumer as f_2

/**
 * Every public method follows the same pattern and returns immediately. Results arrive later on an
 * io thread, so a callback that touches the UI must switch threads itself.
 */
class VelviTraRequest : VelviTraRequestBase() {

    /**
     * sends the request for the given user, on success the local copy of the space is removed
     */
    fun requestToJoin(spaceId: String, requestUserId: String, callback: FailureCallback?) {
        // With no network, the caller gets an ApiException with an empty message and code 1002,
        // and no session is requested. A null callback means this result is silently dropped.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        // This mutable holder is the only link between the capture and the completion action. The
        // action dereferences it with !!, so the call must emit a response before it completes.
        val responseRef = Ref.ObjectRef<CommonResponseBean>()
        // Because both subscribeOn and observeOn use Schedulers.io(), the body is built and the
        // JoinResultAction and JoinErrorConsumer callbacks run off the calling thread.
        SpaceRequest.getInstance()!!.getSessionObservable().flatMap { session ->
            val jsonBody = JsonObject()
            jsonBody.addProperty("spaceId", spaceId)
            // The session is sent twice: as the API call's first argument and again inside the
            // body as authToken.
            jsonBody.addProperty("authToken", session)
            jsonBody.addProperty("requestUserId", requestUserId)
            // The space's count map from SpaceRequest goes along with the request. The invite,
            // role and remove calls send the same field.
            jsonBody.add("updateCount", SpaceRequest.getInstance()!!.getCountMap(spaceId))
            ApiClient.getInstance().createApiService().requestJoin(session, jsonBody)
        }
                .doOnNext(CommonResponseCapture(responseRef))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(JoinResultAction(ref = responseRef, callback = callback, spaceId = spaceId))
                .doOnError(JoinErrorConsumer(callback))
                .subscribe(IgnoredCommonResponse, IgnoredJoinError)
    }

    /**
     * If the call emitted more than once, each emission would overwrite the last, so only the
     * final response is judged.
     */
    private class CommonResponseCapture(private val ref: Ref.ObjectRef<CommonResponseBean>) : f_2<CommonResponseBean> {
        override fun accept(t: CommonResponseBean) {
            ref.element = t
        }
    }

    /**
     * Runs once the stream completes without error, and turns the captured response into exactly
     * one callback.
     */
    private class JoinResultAction constructor(private val ref: Ref.ObjectRef<CommonResponseBean>,
                                               private val callback: FailureCallback?,
                                               private val spaceId: String) : a_2 {
        override fun run() {
            // Status 0 is the success case. Any other value falls through to the
            // message-and-status error below.
            if (ref.element!!.getCommonResponse().getStatus() == 0) {
                SpaceRequest.getInstance()!!.removeLocalSpace(spaceId)
                // The local copy is removed in two steps: first through SpaceRequest, then by
                // deleting the space and its dependents from VelviTraStore. onCancel is called only
                // when that delete completes, so the caller hears of success after local cleanup,
                // not when the server replies.
                VelviTraStore().delete(VelviTra(spaceId)).subscribe(
                        NoopBooleanConsumer,
                        f_2<Throwable> {
                            // If the local delete fails, the caller gets onError even though the
                            // server accepted the request and removeLocalSpace has already run.
                            callback?.onError(ErrorHandler.handleError(it))
                        },
                        a_2 {
                            callback?.onCancel()
                        })
            } else {
                // The server's own message and status are passed on unchanged. For example, status
                // 5 with message "full" becomes ApiException("full", 5).
                callback?.onError(ErrorHandler.ApiException(ref.element!!.getCommonResponse().getMsg(), ref.element!!.getCommonResponse().getStatus()))
            }
        }
    }

    /**
     * The delete's Boolean result is ignored. Only its completion (onCancel) and its error
     * (onError) reach the caller.
     */
    private object NoopBooleanConsumer : f_2<Boolean> {
        override fun accept(t: Boolean) {}
    }

    /**
     * The subscribe-level consumers are empty because doOnNext, doOnComplete and doOnError already
     * do the work. An explicit error consumer still matters, since without one RxJava would send
     * the error to its global handler.
     */
    private object IgnoredCommonResponse : f_2<CommonResponseBean> {
        override fun accept(t: CommonResponseBean) {}
    }

    /**
     * Maps any stream failure, including a failed session lookup or a network error, through
     * ErrorHandler.handleError before it reaches the caller.
     */
    private class JoinErrorConsumer(private val callback: FailureCallback?) : f_2<Throwable> {
        override fun accept(t: Throwable) {
            callback?.onError(ErrorHandler.handleError(t))
        }
    }

    /**
     * Swallows the error after JoinErrorConsumer has already reported it, so it is not raised a
     * second time.
     */
    private object IgnoredJoinError : f_2<Throwable> {
        override fun accept(t: Throwable) {}
    }


    /**
     * query join permission of a velvitra
     */
    fun getJoinPermission(spaceId: String, callback: ApiCallback?) {
        // Same offline short-circuit as requestToJoin, reported with code 1002.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        // Holds the permission response until completion. It must be set by then, for the same
        // reason as in requestToJoin.
        val responseRef = Ref.ObjectRef<JoinPermissionResponseBean>()
        SpaceRequest.getInstance()!!.getSessionObservable().flatMap { session ->
            val jsonBody = JsonObject()
            // Only spaceId is sent. Unlike the other calls, this body carries no update count.
            jsonBody.addProperty("spaceId", spaceId)
            ApiClient.getInstance().createApiService().getJoinPermission(session, jsonBody)
        }
                .doOnNext(JoinPermissionCapture(responseRef))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(JoinPermissionAction(ref = responseRef, callback = callback))
                .doOnError(PermissionErrorConsumer(callback))
                .subscribe(IgnoredPermissionResponse, IgnoredPermissionError)
    }

    /**
     * Stores the emitted permission response for JoinPermissionAction.
     */
    private class JoinPermissionCapture(private val ref: Ref.ObjectRef<JoinPermissionResponseBean>)
        : f_2<JoinPermissionResponseBean> {
        override fun accept(t: JoinPermissionResponseBean) { ref.element = t
        } }

    /**
     * On success, passes the permission value itself to onEvent rather than signalling through
     * onCancel.
     */
    private class JoinPermissionAction constructor(private val ref: Ref.ObjectRef<JoinPermissionResponseBean>,
                                                   private val callback: ApiCallback?) : a_2 {
        override fun run() {
            if (ref.element!!.getCommonResponse().getStatus() == 0) {
                // getJoinPermission() is handed over as-is, whatever type it has, so the caller
                // must interpret it.
                callback?.onEvent(ref.element!!.getJoinPermission())
            } else {
                callback?.onError(ErrorHandler.ApiException(ref.element!!.getCommonResponse().getMsg(), ref.element!!.getCommonResponse().getStatus()))
            } }}

    /**
     * Empty because JoinPermissionAction and PermissionErrorConsumer handle the outcome.
     */
    private object IgnoredPermissionResponse : f_2<JoinPermissionResponseBean> {
        override fun accept(t: JoinPermissionResponseBean) {} }

    /**
     * Reports stream failures for the permission query through ErrorHandler.handleError.
     */
    private class PermissionErrorConsumer(private val callback: ApiCallback?) : f_2<Throwable> {
        override fun accept(t: Throwable) {
            callback?.onError(ErrorHandler.handleError(t)) } }

    /**
     * Keeps an already-reported error away from RxJava's global error handler.
     */
    private object IgnoredPermissionError : f_2<Throwable> {
        override fun accept(t: Throwable) {} }


    /**
     * invite users to join the velvitra
     */
    fun inviteUsers(spaceId: String, userInfos: ArrayList<InviteUserInfoBean>, callback: FailureCallback?) {
        // Offline: fails at once with code 1002 and builds no invite list.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        // Receives the UpdateDataBean that the invite call returns.
        val responseRef = Ref.ObjectRef<UpdateDataBean>()
        SpaceRequest.getInstance()!!.getSessionObservable().flatMap {
            // Here the session is converted with toString() before use, while the join methods
            // pass it as received.
            val session = it.toString()
            val jsonBody = JsonObject()
            jsonBody.addProperty("spaceId", spaceId)

            // generate json data of inviteUserInfo
            val jsonArrayUserInfo = JsonArray()
            // If building an entry throws, the stack trace is printed and the request is still
            // sent with only the entries added before the failure.
            try {
                // One JSON object is built per invitee, in list order. An empty list sends an
                // empty inviteUserInfo array.
                for (i in userInfos.indices) {
                    jsonArrayUserInfo.add(JsonObject().also { jsonObject ->
                        jsonObject.addProperty("requestUserId", userInfos[i].getRequestUserId())
                        jsonObject.addProperty("phone", userInfos[i].getPhone())
                        jsonObject.addProperty("email", userInfos[i].getEmail())
                        jsonObject.addProperty("role", userInfos[i].getRole())
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The array is attached even when empty or partial.
            jsonBody.add("inviteUserInfo", jsonArrayUserInfo)

            // The update count is read when the session arrives, not when inviteUsers is called.
            jsonBody.add("updateCount", SpaceRequest.getInstance()!!.getCountMap(spaceId))

            // The session string is the call's auth argument. Unlike requestToJoin, the body does
            // not repeat it.
            ApiClient.getInstance().createApiService().invite(session, jsonBody)
        }
                .doOnNext(InviteResponseCapture(responseRef))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(InviteResultAction(ref = responseRef, callback = callback))
                .doOnError(InviteErrorConsumer(callback))
                .subscribe(IgnoredInviteResponse, IgnoredInviteError)
    }

    /**
     * Captures the invite response for InviteResultAction.
     */
    private class InviteResponseCapture(private val ref: Ref.ObjectRef<UpdateDataBean>) : f_2<UpdateDataBean> {
        override fun accept(t: UpdateDataBean) { ref.element = t
        } }

    /**
     * On success, stores the returned space data locally before telling the caller.
     */
    private class InviteResultAction constructor(private val ref: Ref.ObjectRef<UpdateDataBean>,
                                                 private val callback: FailureCallback?) : a_2 {
        override fun run() {
            if (ref.element!!.getCommonResponse().getStatus() == 0) {
                // Saving comes first, so by the time onCancel fires, the local space already
                // reflects the invitation.
                SpaceRequest.getInstance()!!.saveSpaceData(ref.element)
                callback?.onCancel()
            } else {
                // Non-zero status: the server message and status go to onError, and no local data
                // is saved.
                callback?.onError(ErrorHandler.ApiException(ref.element!!.getCommonResponse().getMsg(), ref.element!!.getCommonResponse().getStatus()))
            } }}

    /**
     * Stream failures for the invite call are routed through ErrorHandler.handleError.
     */
    private class InviteErrorConsumer(private val callback: FailureCallback?) : f_2<Throwable> {
        override fun accept(t: Throwable) {
            callback?.onError(ErrorHandler.handleError(t)) } }

    /**
     * Empty because InviteResultAction already handles the response.
     */
    private object IgnoredInviteResponse : f_2<UpdateDataBean> {
        override fun accept(t: UpdateDataBean) {} }

    /**
     * Stops an already-reported invite error from reaching RxJava's global handler.
     */
    private object IgnoredInviteError : f_2<Throwable> {
        override fun accept(t: Throwable) {} }


    /**
     * update user role of the velvitra
     * onCancel after success
     */
    fun updateRole(spaceId: String, targetUserId: Int, role: Int, callback: FailureCallback?) {
        // Offline: fails with code 1002 before any role change is sent.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        // Holds the role-change response for RoleResultAction.
        val responseRef = Ref.ObjectRef<UpdateDataBean>()
        SpaceRequest.getInstance()!!.getSessionObservable().flatMap { session ->
            val jsonBody = JsonObject()
            jsonBody.addProperty("spaceId", spaceId)
            // targetUserId and role are added as JSON numbers, not strings.
            jsonBody.addProperty("targetUserId", targetUserId)
            jsonBody.addProperty("role", role)
            jsonBody.add("updateCount", SpaceRequest.getInstance()!!.getCountMap(spaceId))
            // The body carries spaceId, targetUserId, role and updateCount.
            ApiClient.getInstance().createApiService().modifySpaceRole(session, jsonBody)
        }
                .doOnNext(RoleResponseCapture(responseRef))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(RoleResultAction(ref = responseRef, callback = callback))
                .doOnError(RoleErrorConsumer(callback))
                .subscribe(IgnoredRoleResponse, IgnoredRoleError)
    }

    /**
     * Captures the role-change response.
     */
    private class RoleResponseCapture(private val ref: Ref.ObjectRef<UpdateDataBean>)
        : f_2<UpdateDataBean> {
        override fun accept(t: UpdateDataBean) {
            ref.element = t
        } }

    /**
     * Same success path as inviting: save the returned space data, then call onCancel.
     */
    private class RoleResultAction constructor(private val ref: Ref.ObjectRef<UpdateDataBean>,
                                               private val callback: FailureCallback?) : a_2 {
        override fun run() {
            if (ref.element!!.getCommonResponse().getStatus() == 0) {
                // Saving before onCancel means the caller sees updated local data as soon as it is
                // notified.
                SpaceRequest.getInstance()!!.saveSpaceData(ref.element!!)
                callback?.onCancel()
            } else {
                // A rejected role change leaves local data untouched and reports the server's
                // message and status.
                callback?.onError(ErrorHandler.ApiException(ref.element!!.getCommonResponse().getMsg(), ref.element!!.getCommonResponse().getStatus()))
            }
        } }

    /**
     * Maps stream failures of the role call for the caller.
     */
    private class RoleErrorConsumer(private val callback: FailureCallback?) : f_2<Throwable> {
        override fun accept(t: Throwable) {
            callback?.onError(ErrorHandler.handleError(t)) } }

    /**
     * Empty because RoleResultAction handles the response.
     */
    private object IgnoredRoleResponse : f_2<UpdateDataBean> {
        override fun accept(t: UpdateDataBean) {} }

    /**
     * Prevents a second, global report of an error already passed to the callback.
     */
    private object IgnoredRoleError : f_2<Throwable> {
        override fun accept(t: Throwable) {} }


    /**
     * remove user from a velvitra
     */
    fun removeUser(spaceId: String, targetUserId: Int, callback: FailureCallback?) {
        // Offline: fails with code 1002, and no removal is attempted.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        // Holds the removal response for RemoveResultAction.
        val responseRef = Ref.ObjectRef<UpdateDataBean>()
        SpaceRequest.getInstance()!!.getSessionObservable().flatMap { session ->
            val jsonBody = JsonObject()
            jsonBody.addProperty("spaceId", spaceId)
            // The member to remove is identified by a numeric id.
            jsonBody.addProperty("targetUserId", targetUserId)
            jsonBody.add("updateCount", SpaceRequest.getInstance()!!.getCountMap(spaceId))
            // The body carries spaceId, targetUserId and updateCount.
            ApiClient.getInstance().createApiService().removeMember(session, jsonBody)
        }
                .doOnNext(RemoveResponseCapture(responseRef))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(RemoveResultAction(responseRef, callback))
                .doOnError(RemoveErrorConsumer(callback))
                .subscribe(IgnoredUpdateDataResponse, IgnoredRemoveError)
    }

    /**
     * Captures the removal response.
     */
    private class RemoveResponseCapture(private val ref: Ref.ObjectRef<UpdateDataBean>) : f_2<UpdateDataBean> {
        override fun accept(t: UpdateDataBean) {
            ref.element = t
        }
    }

    /**
     * On success, saves the returned space data and then calls onCancel. Otherwise it reports the
     * server's message and status.
     */
    private class RemoveResultAction constructor(private val ref: Ref.ObjectRef<UpdateDataBean>, private val callback: FailureCallback?) :
            a_2 {
        override fun run() {
            // Only status 0 changes local state.
            if (ref.element!!.getCommonResponse().getStatus() == 0) {
                SpaceRequest.getInstance()!!.saveSpaceData(ref.element)
                callback?.onCancel()
            } else {
                callback?.onError(ErrorHandler.ApiException(ref.element!!.getCommonResponse().getMsg(), ref.element!!.getCommonResponse().getStatus()))
            } }}

    /**
     * Maps removal stream failures through ErrorHandler.handleError.
     */
    private class RemoveErrorConsumer(private val callback: FailureCallback?) : f_2<Throwable> {
        override fun accept(t: Throwable) {
            callback?.onError(ErrorHandler.handleError(t)) } }

    /**
     * Empty because RemoveResultAction handles the response.
     */
    private object IgnoredUpdateDataResponse : f_2<UpdateDataBean> {
        override fun accept(t: UpdateDataBean) {} }

    /**
     * Swallows the removal error after RemoveErrorConsumer has reported it.
     */
    private object IgnoredRemoveError : f_2<Throwable> {
        override fun accept(t: Throwable) {} }


    /**
     * check the signed access of a velvitra, the key sent is the md5 of spaceId, timestamp and key
     */
    fun checkSignedAccess(spaceId: String, timestamp: String, key: String,
                          callback: FailureCallback?) {

        // Offline: fails with code 1002 before any hash is computed or sent.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ErrorHandler.ApiException("", 1002))
            return
        }
        // This response is the child bean itself, so status and message are read directly rather
        // than through getCommonResponse().
        val responseRef = Ref.ObjectRef<CommonResponseBean.CommonResponseChildBean>()
        SpaceRequest.getInstance()!!.getSessionObservable().flatMap {
            // The three strings are joined with no separator before hashing, and the raw key never
            // leaves the device. For example, spaceId "s1", timestamp "100" and key "k" send
            // md5("s1100k").
            ApiClient.getInstance().createApiService().requestJoinSpace(it.toString(), buildJsonParams(
                    Pair("spaceId", spaceId),
                    Pair("timestamp", timestamp),
                    Pair("key", Md5Utils.md5("$spaceId$timestamp$key"))
            ))
        }
                .doOnNext(SignatureResponseCapture(responseRef))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnComplete(SignatureResultAction(ref = responseRef, callback = callback))
                .doOnError(SignatureErrorConsumer(callback))
                .subscribe(IgnoredChildResponse, IgnoredSignatureError)
    }

    /**
     * Captures the signed-access response for SignatureResultAction.
     */
    private class SignatureResponseCapture(private val ref: Ref.ObjectRef<CommonResponseBean.CommonResponseChildBean>)
        : f_2<CommonResponseBean.CommonResponseChildBean> {
        override fun accept(t: CommonResponseBean.CommonResponseChildBean) {
            ref.element = t
        } }

    /**
     * On success, only the callback is notified. No local space data is saved or removed.
     */
    private class SignatureResultAction constructor(private val ref: Ref.ObjectRef<CommonResponseBean.CommonResponseChildBean>,
                                                    private val callback: FailureCallback?): a_2 {
        override fun run() {
            // Status 0 signals success through onCancel. Any other status is passed on with its
            // message.
            if (ref.element!!.getStatus() == 0) {
                callback?.onCancel()
            } else {
                callback?.onError(ErrorHandler.ApiException(ref.element!!.getMsg(), ref.element!!.getStatus()))
            } }}

    /**
     * Maps stream failures of the signed-access call for the caller.
     */
    private class SignatureErrorConsumer(private val callback: FailureCallback?) : f_2<Throwable> {
        override fun accept(t: Throwable) {
            callback?.onError(ErrorHandler.handleError(t))
        }}

    /**
     * Empty because SignatureResultAction handles the response.
     */
    private object IgnoredChildResponse : f_2<CommonResponseBean.CommonResponseChildBean> {
        override fun accept(t: CommonResponseBean.CommonResponseChildBean) {} }

    /**
     * Keeps an already-reported error away from RxJava's global handler.
     */
    private object IgnoredSignatureError : f_2<Throwable> {
        override fun accept(t: Throwable) {} }


    /**
     * Holds a shared instance that starts as null. The class itself never assigns it, so callers
     * must check for null.
     */
    companion object {
        var instance: VelviTraRequest? = null
    }


}
