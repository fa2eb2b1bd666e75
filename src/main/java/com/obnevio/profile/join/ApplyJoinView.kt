/*
 * Implements JoinDialogView on top of an activity. It creates and owns an ApplyJoinController,
 * passes links to it, and turns the controller's callbacks into activity calls or dialogs. Each
 * dialog is built with DialogHelper.buildJoinDialog from string resources and a listener bound to
 * the activity. A dialog with an empty negative label and a null cancel listener has only a
 * confirm button. After detach the activity and controller are null, so handleUrl, sendApply and
 * the activity-casting methods can no longer be used.
 */
package com.obnevio.profile.join

import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.profile.presenter.ProfileRequestPresenter
import dialog.DialogHelper
import dialog.JoinActivityView
import dialog.JoinDialogView
import httpclient.HttpClient
import app.sharing.SharedNoteManager

/**
 * The JoinActivityView passed in must be an ApplyJoinActivity, because every UI method casts to
 * it.
 */
open class ApplyJoinView(private var activity: JoinActivityView?) : JoinDialogView {

    private var controller: ApplyJoinController? = null

    init {
        // The controller's constructor only stores this, so passing it during init is enough to
        // wire the two together.
        controller = ApplyJoinController(this)
    }

    /**
     * Throws IllegalArgumentException after detach. It makes sure the shared SharedNoteManager
     * exists and throws NullPointerException if it is still missing. The presenter that HttpClient
     * creates is not kept.
     */
    fun initPresenter() {
        requireNotNull(controller)
        if (SharedNoteManager.getInstance() == null) {
            synchronized(SharedNoteManager::class.java) {
                SharedNoteManager.putInstance(SharedNoteManager())
            }
        }
        SharedNoteManager.getInstance() ?: throw NullPointerException()
        HttpClient.getInstance().create(ProfileRequestPresenter::class.java)
    }

    /**
     * Calling detach a second time throws, because controller is already null. Unregistering stops
     * the bus from delivering replies to a controller whose view is gone.
     */
    override fun detach() {
        requireNotNull(controller)
        EventBus.getDefault().unregister(controller)
        controller = null
        activity = null
    }

    /**
     * This method and the pass-through methods after it only forward to the activity. The cast
     * throws once detach has set activity to null.
     */
    override fun hideProgress() {
        (activity as ApplyJoinActivity).hideProgress()
    }

    override fun showProgress() {
        (activity as ApplyJoinActivity).showProgress()
    }

    override fun close() {
        (activity as ApplyJoinActivity).finish()
    }

    override fun jumpToNote(guid: String?, shardId: String?) {
        (activity as ApplyJoinActivity).jumpToNote(guid, shardId)
    }

    override fun showNoteReadOnly(guid: String?, shardId: String?) {
        (activity as ApplyJoinActivity).showNoteReadOnly(guid, shardId)
    }

    override fun sendApply(guid: String?) {
        // Without the note's guid there is nothing to ask access to.
        val noteGuid = guid ?: return
        (activity as ApplyJoinActivity).showSendingProgress()
        requireNotNull(controller)
        val email = AppComponents.accountManager().defaultAccount.info.email
        if (SharedNoteManager.getInstance() == null) {
            synchronized(SharedNoteManager::class.java) {
                SharedNoteManager.putInstance(SharedNoteManager())
            }
        }
        // A missing email is sent as an empty string, and the account's user id is sent as its
        // string form.
        SharedNoteManager.getInstance()!!.sendNotification(null, email ?: "", 6, noteGuid,
                java.lang.String.valueOf(AppComponents.accountManager().defaultAccount.info.userId))
    }

    /**
     * Confirming goes to ApplyPermissionListener with the note guid and the link's channel.
     * Cancelling goes to ApplyCancelListener.
     */
    override fun showApplyPermissionDialog(guid: String?, channel: String?) {
        val actContext = activity as ApplyJoinActivity
        val confirmListener = ApplyPermissionListener(actContext, guid, channel)
        val cancelListener = ApplyCancelListener(actContext)
        val mDialog = DialogHelper.buildJoinDialog(actContext,
                actContext.resources.getString(R.string.dialog_apply_permission_title),
                actContext.resources.getString(R.string.dialog_apply_permission_message),
                actContext.resources.getString(R.string.dialog_apply_permission_btn_ok),
                actContext.resources.getString(R.string.dialog_apply_permission_btn_cancel),
                actContext,
                confirmListener,
                cancelListener)
        mDialog.show()
    }

    override fun showNotificationSent() {
        (activity as ApplyJoinActivity).showNotificationSent()
    }

    /**
     * This is a one-button notice, with no title, no negative label and no cancel listener. The
     * login, request-fail and unable-to-join dialogs follow the same pattern.
     */
    override fun showAccountDialog() {
        val actContext = activity as ApplyJoinActivity
        val confirmListener = AccountRequiredListener(actContext)
        val mDialog = DialogHelper.buildJoinDialog(actContext,
                "",
                actContext.resources.getString(R.string.dialog_en_account_message),
                actContext.resources.getString(R.string.dialog_apply_tips_btn_ok),
                "",
                actContext,
                confirmListener,
                null)
        mDialog.show()
    }

    override fun showJoinLoading() {
        (activity as ApplyJoinActivity).showJoinLoading()
    }

    /**
     * Has a title but is otherwise the same one-button pattern. The guid argument is not passed on
     * to the dialog.
     */
    override fun showNoPermissionDialog(guid : String?) {
        val actContext = activity as ApplyJoinActivity
        val confirmListener = NoPermissionListener(actContext)
        val mDialog = DialogHelper.buildJoinDialog(actContext,
                actContext.resources.getString(R.string.dialog_no_permission_title),
                actContext.resources.getString(R.string.dialog_no_permission_message),
                actContext.resources.getString(R.string.dialog_apply_tips_btn_ok),
                "",
                actContext,
                confirmListener,
                null)
        mDialog.show()
    }

    /**
     * This is the controller's general error path, used for transport failures, bad codes and a
     * missing guid.
     */
    override fun showRequestFailDialog() {
        val actContext = activity as ApplyJoinActivity
        val confirmListener = RequestFailListener(actContext)
        val mDialog = DialogHelper.buildJoinDialog(actContext,
                "",
                actContext.resources.getString(R.string.dialog_request_fail_message),
                actContext.resources.getString(R.string.dialog_request_fail_btn_ok),
                "",
                actContext,
                confirmListener,
                null)
        mDialog.show()
    }

    override fun showLoginDialog() {
        val actContext = activity as ApplyJoinActivity
        val confirmListener = LoginRequiredListener(actContext)
        val mDialog = DialogHelper.buildJoinDialog(actContext,
                "",
                actContext.resources.getString(R.string.dialog_please_login_to_join),
                actContext.resources.getString(R.string.dialog_apply_tips_btn_ok),
                "",
                actContext,
                confirmListener,
                null)
        mDialog.show()
    }

    override fun showUnableJoinDialog() {
        val actContext = activity as ApplyJoinActivity
        val confirmListener = UnableJoinListener(actContext)
        val mDialog = DialogHelper.buildJoinDialog(actContext,
                "",
                actContext.resources.getString(R.string.dialog_unable_join_message),
                actContext.resources.getString(R.string.dialog_apply_tips_btn_ok),
                "",
                actContext,
                confirmListener,
                null)
        mDialog.show()
    }

    /**
     * The !! throws NullPointerException if called after detach.
     */
    override fun handleUrl(url: String?) {
        controller!!.handleUrl(url)
    }
}
