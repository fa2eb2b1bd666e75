/*
 * Joins a shared note from a link URL in an error-style dialog. joinFromUri checks the account and
 * reads the query parameters into fields. It then shows progress and requests the link's
 * privilege. Replies arrive as RxBus events: the privilege reply either shows an error, offers a
 * permission request, joins the note or opens it directly. The join reply starts a sync, may
 * record the note through ProfileDbHelper, then opens it. The dialog registers on construction and
 * unregisters in dismiss, so events after dismissal no longer reach it.
 */
package com.obnevio.profile.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.client.MessageSyncService
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.db.ProfileDbHelper
import com.obnevio.rxbus.RxBusSubscribe
import app.dialog2.NoteErrorDialog
import com.obnevio.rxbus.RxBus as EventBus
import java.net.HttpURLConnection
import navigation.ActivityIntents
import ai.ShardUrls
import app.sharing.SharedNoteManager

class ProfileJoinDialog(private val url: String?) : NoteErrorDialog() {
    /**
     * Set by joinFromUri and read later by the bus handlers; every field except noteGuid is
     * replaced by an empty string when its parameter is missing.
     */
    private var noteGuid: String? = null
    private var storeUrl: String? = null
    private var role: String? = null
    private var message: String? = null

    init {
        EventBus.getInstance().register(this)
    }

    override fun dismiss() {
        super.dismiss()
        EventBus.getInstance().unregister(this)
    }

    /**
     * Read by the insert callback below, so it opens the note from the fields' values at the time
     * the callback runs.
     */
    fun getNoteGuid(): String? {
        return noteGuid
    }

    fun getStoreUrl(): String? {
        return storeUrl
    }

    private fun openNote(noteGuid: String, storeUrl: String) {
        var intent = AppComponents.accountManager().activeAccountOrDefault.notes().getViewNoteIntent(noteGuid, true, false)
        // If the account gives no intent, an explicit view-note intent carrying the guid is built
        // with CLEAR_TOP.
        if (intent == null) {
            intent = Intent()
            intent.action = "com.obnevio.action.VIEW_NOTE"
            intent.putExtra("note_guid", noteGuid)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        intent.putExtra("NOTE_STOREURL", ShardUrls.notestoreUrl(storeUrl))
        val appContext: Context?
        val topActivity = AppComponents.visibility().currentActivity
        // A visible activity starts the viewer and then finishes itself; otherwise the application
        // context starts it, which Android only allows with NEW_TASK.
        if (topActivity != null) {
            intent.setClass(topActivity, ActivityIntents.ActivityRouter.viewNoteActivityClass())
            topActivity.startActivity(intent)
            topActivity.finish()
        } else {
            appContext = Evernote.getAppContext()
            intent.setClass(appContext, ActivityIntents.ActivityRouter.viewNoteActivityClass())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(intent)
        }
    }

    fun joinFromUri() {
        // showError codes used in this method: 1 when this account check fails, 2 for accounts
        // outside the China region, 3 when the URL does not parse.
        if (!android.support.v4.media.a_2.hasActiveAccount("AppComponents.accountManager()")) {
            showError(1)
            return
        }
        if (!AppComponents.accountManager().activeAccountOrDefault.info().isChinaRegion) {
            showError(2)
            return
        }

        val uri = Uri.parse(url)
        if (uri != null) {
            noteGuid = uri.getQueryParameter(guidKey)
            storeUrl = uri.getQueryParameter(shardIdKey)
            role = uri.getQueryParameter(ownerIdKey)
            message = uri.getQueryParameter(spaceOwnerIdKey)
            // A link without the guid parameter stops here silently, with no error and no progress
            // shown.
            if (noteGuid == null) {
                return
            }
            // These empty defaults keep the later !! on storeUrl, role and message from throwing.
            if (storeUrl == null) {
                storeUrl = ""
            }
            if (role == null) {
                role = ""
            }
            if (message == null) {
                message = ""
            }

            // Progress stays up until one of the bus handlers below calls dismissProgress.
            showProgress()

            SharedNoteManager().fetchSharedLinkPrivilege(noteGuid!!, storeUrl!!, emptyText)
        } else {
            showError(3)
        }
    }

    @RxBusSubscribe
    @Keep
    fun onResponseFromJoinSharedNote(bean: JoinSharedNote) {

        dismissProgress()

        // This code is checked before the general test, so it shows error 5 even though it also
        // differs from 200.
        if (bean.code == errorCodePrimary) {
            showError(5)
            return
        }
        // Any other failure in either field shows an error.
        if (bean.code != 200 || bean.httpCode != HttpURLConnection.HTTP_OK) {
            showError(3)
            return
        }

        // The sync starts before any local record is written or the note is opened.
        MessageSyncService.startSync(AppComponents.accountManager().activeAccountOrDefault)

        // Role defaults to empty when the link lacks that parameter; without a numeric role no
        // local record is written and the joined note is opened directly.
        val roleValue = role!!.toIntOrNull()
        if (roleValue == null) {
            openNote(noteGuid!!, storeUrl!!)
            return
        }
        // The note opens only in the finish callback, after the insert has run.
        ProfileDbHelper.insertAttachment(noteGuid!!, storeUrl!!, roleValue, object : ProfileDbHelper.FinishCallback {
            override fun finish() {
                openNote(getNoteGuid()!!, getStoreUrl()!!)
            }

        })
    }

    @RxBusSubscribe
    @Keep
    fun onResponseSharedPublicLinkPrivilege(bean: FetchSharedPublicLinkPrivilege) {

        dismissProgress()

        // The HTTP status is checked first, so any non-OK status shows error 3 whatever the body
        // code is.
        if (bean.httpCode != HttpURLConnection.HTTP_OK) {
            showError(3)
            return
        }
        if (bean.code == errorCodeSecondary) {
            showError(6)
            return
        }

        val userRole = bean.data!!.userRole
        val privilege = bean.data!!.privilege
        val noteGuid = bean.data!!.guid

        // Example: userRole 0 with privilege 1 turns this dialog into a permission request with OK
        // and cancel buttons; privilege 2 joins at once; privilege 0 shows error 4. Other
        // privilege values, and user roles other than 0, 1 and 2, do nothing.
        if (userRole == 0) {
            when (privilege) {
                0 -> showError(4)
                1 -> {
                    this.setTitle(context.resources.getString(R.string.dialog_apply_permission_title))
                    this.setMessage(context.resources.getString(R.string.dialog_apply_permission_message))
                    // The apply listener gets this.noteGuid from the link, not the guid from the
                    // response.
                    this.setButton(DialogInterface.BUTTON_POSITIVE, context.resources.getString(R.string.dialog_apply_permission_btn_ok), ApplyPermissionClickListener(this.message, this.noteGuid))
                    this.setButton(DialogInterface.BUTTON_NEGATIVE, context.resources.getString(R.string.dialog_apply_permission_btn_cancel), DismissClickListener(this))
                    show()
                }
                2 -> {
                    showProgress()
                    // Progress shows again until the join handler above dismisses it.
                    SharedNoteManager().joinSharedNote(noteGuid!!, emptyText)
                }
                else -> {

                }
            }
        } else {
            if (userRole == 1 || userRole == 2) {
                // This opens the response's guid together with the storeUrl read from the link.
                openNote(noteGuid!!, storeUrl!!)
            }
        }
    }
}
