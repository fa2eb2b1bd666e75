/*
 * Backs the space member screens by wrapping server requests and local stores. The store queries
 * run on the io scheduler, switch to the main thread and replace a failure with a fixed fallback
 * value before calling the ApiCallback. The request methods hand their callback to the server
 * client. loadSpaceMembers first asks the server for the space detail. Then, whatever the outcome,
 * it shows the members read from the local repository. The view is nullable, and nothing is shown
 * while it is null.
 */
package app.garnerel

import io.reactivex.schedulers.Schedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.android.schedulers.AndroidSchedulers
import android.util.Log
import app.callback.ApiCallback
import app.callback.FailureCallback
import app.velvitra.VelviTraMemberRepository
import app.velvitra.VelviTraNoteStore
import app.velvitra.VelviTraStore
import app.share3.VelviTraMember
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.evernote.util.NotificationUtil
import com.obnevio.velvitra.request.VelviTraRequest
import com.obnevio.velvitra.request.SpaceRequest
import com.obnevio.retrofit.error.ErrorHandler
import java.util.Collections

class VelviTraMemberPresenter constructor(private val view: MemberListView?) {

    companion object {

        /**
         * 将服务端返回的成员权限字段转为client侧代表的整型值
         * @param authority 服务端返回的成员权限值
         * @return client的权限整型值：0 对应 3，1 对应 5，其他对应 8
         */
        @JvmStatic
        fun mapMemberRole(authority: Int?): Int {
            // A null authority throws at !!. Any value other than 0 and 1, for example 2, gives 8.
            return when (authority!!) {
                0 -> 3
                1 -> 5
                else -> 8
            }
        }

        /**
         * 将服务端返回的成员状态转为client侧代表的整型值：1、2、3 对应 0，4、5 对应 1，其他对应 2
         */
        @JvmStatic
        fun mapMemberStatus(status: Int?): Int {
            // A null status throws at !!. Values 0 and 6 both fall to the else branch and give 2.
            return when (status!!) {
                1, 2, 3 -> 0
                4, 5 -> 1
                else -> 2
            }
        }

        /**
         * A failed count arrives through onEvent as 0. The onError(null) branch runs only if
         * onEvent itself throws.
         */
        @JvmStatic
        fun loadSpaceCount(callback: ApiCallback) {
            VelviTraStore().countSharedSpaces()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(0)
                    .subscribe({
                        callback.onEvent(it)
                    },
                            { callback.onError(null) },
                            Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }
    }

    /**
     * 复制列表
     * @param values 待复制的源列表
     * @return 结果列表
     */
    fun copyMembers(values: List<VelviTraMember>?): List<VelviTraMember> {
        // Shallow copy: a new list that holds the same member objects, so changing the list leaves
        // the source untouched. Null or empty input gives an empty list.
        val copyValues = ArrayList<VelviTraMember>()
        if (values != null && values.isNotEmpty()) {
            values.forEach {
                copyValues.add(it)
            }
        }

        return copyValues
    }

    /**
     * A failed check is delivered through onEvent as false, the same value as a negative answer.
     */
    fun checkSpace(guid: String, callback: ApiCallback) {
        VelviTraStore().isSpaceOwner(guid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
                .subscribe({ callback.onEvent(it) },
                        { callback.onError(null) },
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer())
    }

    /**
     * 出错时回调空字符串
     */
    fun loadNoteContent(guid: String, callback: ApiCallback) {
        // Same flow as SpaceSharingInviter.loadNoteContent: the lookup runs on io and the callback
        // runs on the main thread.
        VelviTraNoteStore().getSpaceIdByNote(guid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
                .subscribe({
                    callback.onEvent(it)
                },
                        Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * 根据空间的 guid 获取成员列表
     */
    fun loadSpaceMembers(spaceId: String) {
        // Neither callback receives the detail. Both end by reading members from the local
        // repository: onCancel does so directly, and onError does so after the auth check.
        SpaceRequest.getInstance()!!.getSpaceDetail(spaceId, object : FailureCallback {
            override fun onCancel() {
                VelviTraMemberRepository()
                        .listMemberBySpaceId(spaceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList())
                        .subscribe({
                            // The list is copied before it reaches the view. A null view skips
                            // display, but the size is still logged.
                            view?.showMembers(copyMembers(it))
                            Log.d("VelviTraMemberPresenter", "getSpaceMemberList return:" + it.size)
                        }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }

            override fun onError(e: ErrorHandler.ApiException) {
                // Only code 11005 raises the auth notification. Any exception from it is
                // swallowed, so the member load below still runs.
                if (e!!.code == 11005) {
                    // 错误码 11005 时发出通知
                    try {
                        NotificationUtil.notifyAuthError(Evernote.getAppContext(), AppComponents.accountManager().account)
                    } catch (unexpected: Exception) {
                    }

                }

                // 查询出错时返回空集合
                VelviTraMemberRepository()
                        .listMemberBySpaceId(spaceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Collections.emptyList())
                        .subscribe({
                            view?.showMembers(copyMembers(it))
                            Log.d("VelviTraMemberPresenter", "getSpaceMemberList return:" + it.size)
                        }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }
        })
    }

    fun loadNoteCount(guid: String, callback: ApiCallback) {
        // A failed lookup arrives through onEvent as -1. onError(null) runs only if onEvent
        // throws.
        VelviTraNoteStore().getTotalUserCount(guid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)
                .subscribe({ callback.onEvent(it) },
                        { callback.onError(null) },
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer())
    }

    fun loadSpaceIndex(guid: String, callback: ApiCallback) {
        // Reads the join permission from the local store. A failure is delivered through onEvent
        // as -1.
        VelviTraStore().getJoinPermission(guid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)
                .subscribe({ callback.onEvent(it) },
                        { callback.onError(null) },
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer())
    }

    /**
     * @param guid 空间guid
     * @param role 角色的值
     * @param callback 回调
     */
    fun updateMemberRole(guid: String?, role: Int, callback: FailureCallback) {
        // The role is sent as its decimal string, so 5 becomes "5". A null guid throws at !!
        // before any request.
        VelviTraRequest.instance!!
                .requestToJoin(guid!!, "" + role, callback)
    }

    /** Asks the server for the space's link join permission; onEvent gets the Int permission. */
    fun getLinkPermission(spaceId: String?, callback: ApiCallback) {
        // The request answers on an io thread; the view hears it on the main thread.
        val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
        VelviTraRequest.instance!!.getJoinPermission(spaceId!!, object : ApiCallback {
            override fun onEvent(vararg event: Any?) {
                // The spread passes the received arguments on unchanged, so the caller gets the
                // same varargs.
                mainHandler.post { callback.onEvent(*event) }
            }

            override fun onError(error: ErrorHandler.ApiException?) {
                mainHandler.post { callback.onError(error) }
            }
        })
    }

    /** onEvent gets true when the current user owns the space. */
    fun checkSpaceOwner(spaceId: String?, callback: ApiCallback) {
        // A null id throws at !!. The result arrives as in checkSpace, with false on failure.
        checkSpace(spaceId!!, callback)
    }

    /** Same check as [checkSpaceOwner]: onEvent gets true when the current user owns the space. */
    fun isSpaceMember(spaceId: String?, callback: ApiCallback) {
        checkSpace(spaceId!!, callback)
    }

    /** Stops sharing the space (the owner deletes it); onCancel on success. */
    fun deleteSpace(spaceId: String?, callback: FailureCallback) {
        SpaceRequest.getInstance()!!.deleteSpace(spaceId!!, callback)
    }

    /** Changes one member's role in the space (role 8 removes the member); onCancel on success. */
    fun modifyMember(spaceId: String?, userId: Int, role: Int, callback: FailureCallback) {
        // A null spaceId throws at !! before the request is made.
        VelviTraRequest.instance!!.updateRole(spaceId!!, userId, role, callback)
    }
}
