/*
 * Sends space-sharing invitations and looks up which space a note belongs to, for the
 * start-sharing screen. inviteMembers turns each chosen recipient into an invite record, sends all
 * of them in one request and reports the outcome back to the view. The outcome callbacks cast the
 * view, so it has to be a CooperationSpaceStartSharingFragment. A static helper compares a count
 * with a limit from the current paywall.
 */
package app.garnerel

import io.reactivex.schedulers.Schedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.android.schedulers.AndroidSchedulers
import app.callback.ApiCallback
import app.callback.FailureCallback
import app.velvitra.VelviTraNoteStore
import app.obveto.PayWallManager
import com.evernote.sharing.profile.ProfileStartSharingFragment
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment
import com.obnevio.velvitra.request.VelviTraRequest
import com.obnevio.retrofit.bean.velvitra.InviteUserInfoBean
import com.obnevio.retrofit.error.ErrorHandler

class SpaceSharingInviter constructor(private val view: StartSharingView) {

    companion object {

        /**
         * 返回 是否且超出分享上限
         * limitKey 上限的类型
         */
        @JvmStatic
        fun isOverSharingLimit(count: Int, limitKey: String): Boolean {
            // The two known keys read the current paywall and need PayWallManager.instance to be
            // set; any other key uses a limit of 3.
            val limit = when (limitKey) {
                "sharableCountLimit" ->
                    PayWallManager.instance!!.currentPayWall.sharableCountLimit
                "memberCountLimit" ->
                    PayWallManager.instance!!.currentPayWall.memberCountLimit
                else -> 3
            }
            // Strictly greater: with a limit of 3, a count of 3 is not over and a count of 4 is.
            return count > limit
        }
    }

    /**
     * 邀请成员
     * @param spaceId 空间id
     * @param requestInfos 被邀请的成员
     */
    fun inviteMembers(spaceId: String, requestInfos: MutableList<ProfileStartSharingFragment.SharingRecipient>) {
        // One record per recipient, in list order; an empty list still calls inviteUsers with no
        // members.
        val members = ArrayList<InviteUserInfoBean>()
        for (i in requestInfos.indices) {
            val record = InviteUserInfoBean()
            record.requestUserId = requestInfos.get(i).recipient.mUserId
            // The same contact id fills both the email and the phone fields.
            record.email = requestInfos[i].recipient.mContactId
            record.setPhone(requestInfos[i].recipient.mContactId)
            record.role = requestInfos[i].permission
            members.add(record)
        }
        val instance: VelviTraRequest = VelviTraRequest.instance!!
        // onCancel is reported as success (true, 0) and onError as failure with the server's code.
        // Both cast the view, so any other view type throws ClassCastException.
        instance.inviteUsers(spaceId, members, object : FailureCallback {
            override fun onCancel() {
                (view as CooperationSpaceStartSharingFragment).onAddMemberResult(true, 0)
            }

            override fun onError(e: ErrorHandler.ApiException) {
                (view as CooperationSpaceStartSharingFragment).onAddMemberResult(false, e!!.code)
            }
        })
    }

    /**
     * 出错时回调空字符串
     */
    fun loadNoteContent(guid: String, callback: ApiCallback) {
        // The lookup runs on the io scheduler and the callback runs on the main thread with a
        // single string argument.
        VelviTraNoteStore().getSpaceIdByNote(guid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
                .subscribe({
                    callback.onEvent(it)
                },
                        Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }
}
