package dialog

/**
 * The screen side of joining a shared note through its link: the controller drives it through
 * these calls (progress, the answer dialogs, opening the note).
 */
interface JoinDialogView {
    fun detach()
    fun hideProgress()
    fun showProgress()
    fun close()
    fun jumpToNote(guid: String?, shardId: String?)
    fun showNoteReadOnly(guid: String?, shardId: String?)
    fun sendApply(guid: String?)
    fun showApplyPermissionDialog(guid: String?, channel: String?)
    fun showNotificationSent()
    fun showAccountDialog()
    fun showJoinLoading()
    fun showNoPermissionDialog(guid: String?)
    fun showRequestFailDialog()
    fun showLoginDialog()
    fun showUnableJoinDialog()
    fun handleUrl(url: String?)
}
