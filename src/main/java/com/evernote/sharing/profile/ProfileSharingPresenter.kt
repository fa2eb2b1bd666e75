/*
 * Drives note sharing from a profile screen. It registers a local record for the note, sends link,
 * contact and privilege requests to a lazily created SharedNoteManager, and passes a fetched
 * public link to ShareDispatcher for the chosen channel. The request calls return nothing here:
 * checkShareStatus registers the presenter on RxBus and stores a callback, and then either the
 * user-count stream or the FetchValidSharedPrivilegeList subscriber reports a pair (shared, more
 * than one member) and unregisters. shareNote stores the channel that shareToChannel later needs,
 * along with the GetPublicLink answer.
 */
package com.evernote.sharing.profile

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import androidx.annotation.Keep
import messages.AttachmentType
import app.auth.ContactType
import app.callback.ApiCallback
import content.ContentClass
import app.config2.ConfigManager
import app.velvitra.VelviTraNoteStore
import com.obnevio.rxbus.RxBus as EventBus
import app.share.ShareChannel
import nl.ShareDispatcher
import app.sharing.SharedNoteManager
import com.evernote.client.BaseAccount
import com.evernote.client.MessageSyncService.PrivilegeException
import com.evernote.share.model.ShareInfo
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.rxbus.RxBusSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * noteInfo is built at construction from the guid and title given here. isOwner, every link call
 * and the privilege requests read its guid, shardId and userId.
 */
class ProfileSharingPresenter(private var view: ProfileSharingHost, private var accountInfo: BaseAccount, guid: String, private var title: String) {
    /**
     * Set by checkShareStatus and read by the privilege-list subscriber, which reports through it.
     */
    private var shareCallback: ApiCallback? = null
    var noteInfo: PrivilegeException = createLocalNote(accountInfo, guid, title)
    /**
     * Channel from the last shareNote call with a non-null channel. shareToChannel does nothing
     * while it is null.
     */
    private var shareChannel: ShareChannel? = null

    /**
     * isShared and memberCount hold the last checkShareStatus answer. memberCount is set only when
     * the user count is zero or more.
     */
    private var isShared: Boolean = false
    private var memberCount: Int = 0

    /**
     * Calls addNote on the account's messageSyncHelper each time it runs, so every caller
     * registers the note again under its guid.
     */
    private fun createLocalNote(account: BaseAccount, guid: String, title: String): PrivilegeException {
        val note = PrivilegeException()
        note.guid = guid
        note.title = title
        note.type = AttachmentType.NOTE
        account.messageSyncHelper.addNote(note, guid)
        return note
    }

    /**
     * True only when this presenter's account has the same user ID as the note.
     */
    fun isOwner(): Boolean = accountInfo.userId == noteInfo.userId

    /** Whether the user may change the note's link and edit privileges: the note's owner may. */
    fun canModifyPrivilege(): Boolean = isOwner()

    /**
     * A count of zero or more answers at once with (true, count > 1): 3 members gives (true, true)
     * and 1 gives (true, false). A negative count, including the -1 that onErrorReturnItem
     * substitutes for an error, starts a privilege fetch instead, and the subscriber below answers
     * later. An empty guid stores the callback and registers on the bus but sends nothing.
     */
    fun checkShareStatus(callback: ApiCallback) {
        val guid = noteInfo.guid
        shareCallback = callback
        EventBus.getInstance().register(this)
        if (!TextUtils.isEmpty(guid)) {
            VelviTraNoteStore().getTotalUserCount(guid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(-1)
                    .subscribe( Consumer<Any> { t ->
                        // A negative count falls back to querying the shared privileges
                        if ((t as Int) < 0) {
                            // Same lazy setup as the other request methods: a SharedNoteManager is
                            // created and stored if none exists yet.
                            if (SharedNoteManager.getInstance() == null) {
                                synchronized(SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
                            }
                            SharedNoteManager.getInstance()!!.fetchValidSharedPrivileges(
                                    guid,
                                    createLocalNote(AppComponents.accountManager().activeAccountOrDefault, guid, title).shardId)
                            isShared = false
                        } else {
                            isShared = true
                            memberCount = t
                            callback.onEvent(Pair(isShared, memberCount > 1))
                            // The count has answered the check, so the bus registration is
                            // dropped. On the fallback path the subscriber drops it instead.
                            EventBus.getInstance().unregister(this)
                        }
                    },
                    Consumer<Any> {
                        // Error consumer of the stream, falling back to the same privilege fetch
                        // as a negative count.
                        if (SharedNoteManager.getInstance() == null) {
                            synchronized(SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
                        }
                        SharedNoteManager.getInstance()!!.fetchValidSharedPrivileges(
                                guid,
                                createLocalNote(AppComponents.accountManager().activeAccountOrDefault, guid, title).shardId)
                        isShared = false

                    }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }
    }

    /**
     * With a channel, stores it for shareToChannel and sends its name. Without one, sends an empty
     * name and keeps any channel stored earlier. title and summary fill the last two argument
     * places.
     */
    fun shareNote(shareChannel: ShareChannel?, title: String, summary: String) {
        if (shareChannel != null) {
            val name = channelName(shareChannel)
            this.shareChannel = shareChannel
            if (SharedNoteManager.getInstance() == null) {
                synchronized (SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
            }
            SharedNoteManager.getInstance()!!.getPublicLink(noteInfo.guid, noteInfo.shardId, noteInfo.title, "0", name, title, summary)
        } else {
            if (SharedNoteManager.getInstance() == null) {
                synchronized (SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
            }
            SharedNoteManager.getInstance()!!.getPublicLink(noteInfo.guid, noteInfo.shardId, noteInfo.title, "0", "", title, summary)
        }
    }

    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(bean: FetchValidSharedPrivilegeList) {
        // Code 200 reports (false, more than one membership), so two memberships give (false,
        // true). Any other code reports (false, false). Unregistering in both cases means one
        // event answers one check.
        if (bean.code == 200) {
            val memberships = bean.data.memberships
            if (shareCallback != null)
                shareCallback?.onEvent(Pair(false,memberships.size>1))
        }else{
            if (shareCallback != null)
                shareCallback?.onEvent(Pair(false,false))
        }
        EventBus.getInstance().unregister(this)
    }

    /**
     * Gives the name sent with link requests and appended to shared links. Any channel not listed
     * here yields "wechat1".
     */
    private fun channelName(shareChannel: ShareChannel): String {
        when {
            shareChannel == ShareChannel.WECHAT -> return "wechat"
            shareChannel == ShareChannel.QQ -> return "qq"
            shareChannel == ShareChannel.QZONE -> return "qzone"
            shareChannel == ShareChannel.WEIBO -> return "weibo"
            shareChannel == ShareChannel.CopyLink -> return "copylink"
            shareChannel == ShareChannel.Email -> return "email"
            shareChannel == ShareChannel.SMS -> return "sms"
        }
        return "wechat1"
    }

    /**
     * Asks the service for the note's public link with the given link and edit privileges (the
     * answer arrives as a GetPublicLink event); channel names where the link is for, null for none.
     */
    fun createPublicLink(channel: String?, linkPrivilege: String, permission: String) {
        if (SharedNoteManager.getInstance() == null) {
            synchronized(SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
        }
        SharedNoteManager.getInstance()!!.getPublicLink(noteInfo.guid, noteInfo.shardId, noteInfo.title, "0", channel, linkPrivilege, permission)
    }

    fun addContact(offset: String, pageSize: String) {
        if (SharedNoteManager.getInstance() == null) {
            synchronized(SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
        }
        SharedNoteManager.getInstance()!!.fetchContactedUsers(offset, pageSize)
    }

    /**
     * Only requests the link privilege for noteInfo; no field of the presenter changes.
     */
    fun removeShare() {
        if (SharedNoteManager.getInstance() == null) {
            synchronized(SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
        }
        SharedNoteManager.getInstance()!!.fetchSharedLinkPrivilege(noteInfo.guid, noteInfo.shardId, noteInfo.title)
    }

    /**
     * Sends the same privilege fetch that checkShareStatus falls back on. While the presenter is
     * registered, a FetchValidSharedPrivilegeList answer goes to the stored callback.
     */
    fun unshareNote() {
        if (SharedNoteManager.getInstance() == null) {
            synchronized(SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
        }
        SharedNoteManager.getInstance()!!.fetchValidSharedPrivileges(noteInfo.guid, noteInfo.shardId)
    }

    fun isOwnerUser(userId: Int) = userId == noteInfo.userId

    /**
     * Builds {"recipientList":[...]} with one object per recipient: userId only when non-zero,
     * phone for SMS contacts and email for all others, plus the privilege. An SMS contact with
     * user ID 0 gives only phone and privilege. A JSONException inside the loop leaves jsonObj
     * without recipientList, and that body is still sent.
     */
    fun sendRecipientList(account: BaseAccount, guid: String, title: String, recipients: List<ProfileStartSharingFragment.SharingRecipient>) {
        // Registers the note for the given account, whose userId and shardId are then sent with
        // the body.
        val note = createLocalNote(account, guid, title)
        val jsonObj = JSONObject()
        val recipientList = JSONArray()
        try {
            for (r in recipients) {
                val recipient = JSONObject()
                val userId = r.recipient.mUserId
                if (userId != 0) {
                    recipient.put("userId", userId)
                }
                if (r.recipient.mContactType == ContactType.SMS) {
                    recipient.put("phone", r.recipient.mContactId)
                } else {
                    recipient.put("email", r.recipient.mContactId)
                }
                recipient.put("privilege", r.permission)
                recipientList.put(recipient)
            }
            jsonObj.put("recipientList", recipientList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (SharedNoteManager.getInstance() == null) {
            synchronized(SharedNoteManager::class.java) { SharedNoteManager.putInstance(SharedNoteManager()) }
        }
        SharedNoteManager.getInstance()!!.saveSharedPrivilege(note.guid, "" + note.userId, note.shardId, note.title, jsonObj.toString())
    }

    fun shareToChannel(getPublicLink: GetPublicLink, title: String) {
        // Needs the channel stored by shareNote; without it nothing is shared and the progress
        // view stays as it is.
        if (shareChannel == null) return
        // Parameters are appended with '&', so the service link is treated as already having a
        // query: "x?a=1" becomes "x?a=1&channel=qq&shardId=…&ownerId=…", with the active account's
        // user ID as ownerId.
        val publicLink = getPublicLink.publicLink + "&channel=" + channelName(shareChannel!!) + "&shardId=" + noteInfo.shardId + "&ownerId=" + AppComponents.accountManager().activeAccountOrDefault.userId

        val shareInfo = ShareInfo(getPublicLink.title, getPublicLink.content, publicLink, null, getPublicLink.owner)
        val miniProgramShareEnabled = ConfigManager.getInstance().getConfig("rte_wxprogram_share_enabled", true)
        val isContentClassMiniProgram = getPublicLink.contentClass != null && getPublicLink.contentClass.contains(ContentClass.MINI_PROGRAM.value())
        // The mini-program form is used only for WECHAT, when the rte_wxprogram_share_enabled
        // config (default true) is on and the content class contains MINI_PROGRAM. It targets the
        // plain publicLink without the added parameters.
        if (shareChannel == ShareChannel.WECHAT && miniProgramShareEnabled && isContentClassMiniProgram) {
            shareInfo.wxMiniAppId = getPublicLink.ma
            shareInfo.wxMiniAppType = 0
            shareInfo.wxMiniAppPath = getPublicLink.wechatMiniLink
            shareInfo.title = title
            shareInfo.summary = getPublicLink.content
            shareInfo.targetUrl = getPublicLink.publicLink
            shareInfo.enableDisplayMiniAppOnWxMsg()
            val iconSharingMiniApp = view.activity.resources.getDrawable(R.drawable.weixin_mini_app)
            // The cast requires the drawable to be a BitmapDrawable; any other type throws
            // ClassCastException.
            val iconSharingMiniAppBitmap = (iconSharingMiniApp as BitmapDrawable).bitmap
            val stream = ByteArrayOutputStream()
            iconSharingMiniAppBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val byteArray = stream.toByteArray()
            shareInfo.thumbData = byteArray
            ShareDispatcher.getInstance().share(view.activity, shareChannel!!, shareInfo)
        } else {
            ShareDispatcher.getInstance().share(view.activity, shareChannel!!, shareInfo)
            view.hideProgress()
        }
    }

    /**
     * A null argument falls back to the stored channel, so isCopyLinkChannel(null) tells whether
     * the last shareNote chose CopyLink.
     */
    fun isCopyLinkChannel(shareChannel: ShareChannel?): Boolean {
        return (shareChannel ?: this.shareChannel) == ShareChannel.CopyLink
    }

    companion object {
        /**
         * Whether the note is shared with other users through profile sharing (its space record
         * counts more than the owner). Blocks: call it off the main thread.
         */
        @JvmStatic
        fun isSharedToProfile(guid: String?, account: BaseAccount?): Boolean {
            if (TextUtils.isEmpty(guid) || account == null) {
                return false
            }
            // blockingFirst(-1) turns an empty stream into -1, which counts as not shared. Only
            // two or more users count as shared.
            return VelviTraNoteStore().getTotalUserCount(guid).blockingFirst(-1) > 1
        }

        /**
         * Blocks on the role lookup for the account's user ID. Roles 0 to 3 are valid and any
         * other is not, and an empty result makes blockingFirst throw instead of returning false.
         */
        @JvmStatic
        fun isPrivilegeValid(guid: String, account: BaseAccount): Boolean {
            val role = VelviTraNoteStore().queryRoleAndSpaceId(guid, "" + account.userId).blockingFirst().first
            when (role) {
                0, 1, 2, 3 -> return true
            }
            return false
        }
    }

}
