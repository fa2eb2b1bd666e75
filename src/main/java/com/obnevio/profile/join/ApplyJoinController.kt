/*
 * Runs the flow of joining a shared note from an incoming link. handleUrl subscribes the
 * controller to the event bus and checks that the user is logged in and the account is enabled. It
 * then reads guid, shardId, ownerId and channel from the link's query into fields, shows loading
 * and asks SharedNoteManager for the link's privilege. Replies come back later as bus events. The
 * privilege reply decides, by user role and link privilege, whether to open the note, show it
 * read-only, offer to apply, or join at once. The join and notification replies finish those
 * paths. The later handlers read the fields handleUrl sets, so handleUrl has to run first.
 */
package com.obnevio.profile.join

import android.net.Uri
import androidx.annotation.Keep
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.db.ProfileDbHelper
import com.obnevio.rxbus.RxBusSubscribe
import dialog.JoinDialogView
import logging.Logger2
import app.sharing.SharedNoteManager
import util.ApiHelpers

/**
 * Every view call casts view to ApplyJoinView, so the view passed in must be that class. Calls
 * made without ?. also need view to be non-null.
 */
open class ApplyJoinController(private var view: JoinDialogView?) {

    /**
     * guid, shardId, ownerId and channel are filled only by handleUrl, and the bus handlers read
     * them afterwards. Each one stays null if its query parameter is missing.
     */
    private var guid: String? = null
    private var shardId: String? = null
    private var ownerId: String? = null
    private var channel: String ?= null

    companion object {
        /**
         * A JvmField in a companion object is exposed as a static field, so subclasses and Java
         * code can use it.
         */
        @JvmField
        protected val LOG = Logger2.forClass(ApplyJoinController::class.java)
    }

    fun handleUrl(url: String?) {
        // Registration happens before the URL check, so a link that does not match still leaves
        // the controller subscribed. ApplyJoinView.detach removes it.
        EventBus.getDefault().register(this)
        // A null URL, or one without "profile/joinGroup" in it, does nothing more.
        if (url != null && url.contains("profile/joinGroup") ) {
            val account = AppComponents.accountManager().defaultAccount

            // The checks run in order: login first, then account status, and parsing only after
            // both pass.
            if (!account.isLoggedIn) {
                view?.apply { (this as ApplyJoinView).showLoginDialog() }
            } else {
                if (!ApiHelpers.isCurrentAccountEnabled()) {
                    view?.apply {
                        (this as ApplyJoinView).showAccountDialog()
                    }
                } else {
                    var uri = Uri.parse(url)
                    androidx.appcompat.app.a_2.logInfo("Scheme", url, LOG, null)
                    uri?.apply {
                        // Android's getQueryParameter returns null when the key is absent.
                        guid = getQueryParameter("guid")
                        shardId = getQueryParameter("shardId")
                        ownerId = getQueryParameter("ownerId")
                        channel = getQueryParameter("channel")
                        android.support.v4.media.session.e_2.appendAndLogDebug(ApiHelpers.newBuilderWith("mShareId"), shardId, LOG, null)

                        var noteGuid = guid
                        (view as ApplyJoinView).showJoinLoading()
                        // Creates the shared manager when none is registered yet, so the
                        // getInstance()!! call below finds one.
                        if (SharedNoteManager.getInstance() == null) {
                            synchronized(SharedNoteManager::class.java) {
                                SharedNoteManager.putInstance(SharedNoteManager())
                            }
                        }
                        // A missing guid is sent as an empty string. The reply comes back on the
                        // bus as FetchSharedPublicLinkPrivilege and is handled by
                        // onResponseSharedPublicLinkPrivilege.
                        SharedNoteManager.getInstance()!!.fetchSharedLinkPrivilege(noteGuid ?: "", "", "")
                    }
                }
            }
        }
    }

    @RxBusSubscribe
    @Keep
    public fun onResponseFromJoinSharedNote(response: JoinSharedNote?) {
        // Two checks apply. The transport code must be 200, and then the body code picks the case:
        // 200 means joined, 4011 means unable to join, and anything else shows the failure dialog.
        if (null == response || 200 != response.getHttpCode()) {
            view?.apply { (this as ApplyJoinView).showRequestFailDialog() }
            return
        }
        if (200 == response.code) {
            // The join event is tagged with the channel taken from the link, and a sync of the
            // default account starts.
            Tracker.trackEvent("SHARING_NOTE", "Member_from", channel, null)
            MessageSyncService.startSync(AppComponents.accountManager().defaultAccount)
            // ownerId comes straight from the URL; with a missing or non-numeric value no local
            // record is written and the joined note is opened directly.
            val ownerIdValue = ownerId?.toIntOrNull()
            val joinedGuid = guid
            if (joinedGuid == null) {
                // Without the note's guid there is no note to record or open.
                view?.apply { (this as ApplyJoinView).showRequestFailDialog() }
                return
            }
            if (ownerIdValue == null) {
                view?.apply { (this as ApplyJoinView).jumpToNote(guid, shardId) }
                return
            }
            // open the note once the local record has been written
            ProfileDbHelper.insertAttachment(joinedGuid, shardId ?: "", ownerIdValue) {
                view?.apply {
                    (this as ApplyJoinView).jumpToNote(guid, shardId)
                }
            }
        } else {
            if (4011 == response.code) {
                view?.apply { (this as ApplyJoinView).showUnableJoinDialog() }
            } else {
                view?.apply { (this as ApplyJoinView).showRequestFailDialog() }
            }
        }
    }

    /**
     * Progress is hidden before anything else, so every outcome clears it. Success needs both an
     * httpCode of 200 and a code equal to the string "200". A null event also shows the failure
     * dialog.
     */
    @RxBusSubscribe
    @Keep
    public fun onResponseFromSendNotification(notification: SendNotification?) {
        (view as ApplyJoinView).hideProgress()
        if (notification != null) {
            if (200 == notification.httpCode) {
                if (java.lang.String.valueOf(200).equals(notification.code)) {
                    view?.apply { (this as ApplyJoinView).showNotificationSent() }
                } else {
                    view?.apply { (this as ApplyJoinView).showRequestFailDialog() }
                }
            } else {
                view?.apply { (this as ApplyJoinView).showRequestFailDialog() }
            }
        } else {
            view?.apply { (this as ApplyJoinView).showRequestFailDialog() }
        }
    }

    /**
     * When the transport code is 200 and the body code is 200 with data, role 0 branches on
     * privilege: 0 shows no-permission, 1 offers to apply, and 2 joins directly. Role 1 opens the
     * note, role 2 shows it read-only, and any other role closes. Body code 500 shows the failure
     * dialog. Missing data, any other code, or a null event closes the screen.
     */
    @RxBusSubscribe
    @Keep
    public fun onResponseSharedPublicLinkPrivilege(privilege: FetchSharedPublicLinkPrivilege?) {
        (view as ApplyJoinView).hideProgress()
        if (privilege != null) {
            if (200 != privilege.getHttpCode()) {
                view?.apply { (this as ApplyJoinView).showRequestFailDialog() }
                return
            }
            when (privilege.code) {
                200 -> {
                    privilege.data?.apply {
                        val role = userRole
                        // This local value shadows the method parameter. Inside apply, this refers
                        // to the data object.
                        val privilege = this.privilege
                        val noteGuid = guid
                        when (role) {
                            0 -> {
                                // Role 0 with a privilege outside 0 to 2 matches no branch, so
                                // nothing is shown.
                                when (privilege) {
                                    0 -> (view as ApplyJoinView).showNoPermissionDialog(noteGuid)
                                    1 -> {
                                        (view as ApplyJoinView).showApplyPermissionDialog(noteGuid, channel)
                                    }
                                    2 -> {
                                        // A missing email is sent as an empty string. The join
                                        // reply arrives as JoinSharedNote in
                                        // onResponseFromJoinSharedNote.
                                        val userInfo = AppComponents.accountManager().defaultAccount.info.email ?: ""
                                        if (SharedNoteManager.getInstance() == null) {
                                            synchronized(SharedNoteManager::class.java) {
                                                SharedNoteManager.putInstance(SharedNoteManager())
                                            }
                                        }
                                        (view as ApplyJoinView).showProgress()
                                        SharedNoteManager.getInstance()!!.joinSharedNote(noteGuid, userInfo)
                                    }
                                }
                            }
                            1 -> view?.apply {
                                (this as ApplyJoinView).jumpToNote(noteGuid, shardId)
                            }
                            2 -> view?.apply {
                                (this as ApplyJoinView).showNoteReadOnly(noteGuid, shardId)
                            }
                            else -> view?.apply {
                                (this as ApplyJoinView).close()
                            }
                        }
                    } ?: view?.apply { (this as ApplyJoinView).close() }
                }
                500 -> view?.apply {
                    (this as ApplyJoinView).showRequestFailDialog()
                }
                else -> view?.apply {
                    (this as ApplyJoinView).close()
                }
            }
        } else {
            view?.apply { (this as ApplyJoinView).close() }
        }
    }
}
