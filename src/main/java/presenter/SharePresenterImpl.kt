/*
 * Runs the share sheet's two requests, creating a public link and stopping sharing, and turns
 * their bus replies into UI. Each request shows progress and registers this object on the RxBus.
 * The matching @RxBusSubscribe handler posts to the main thread, unregisters, dismisses progress,
 * and then either hands the link to ShareDispatcher or shows a toast. The channel picked in share
 * waits in pendingChannel until the link reply arrives.
 */
package presenter

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import app.share.ShareChannel
import app.sharing.SharedNoteManager
import com.evernote.client.MessageSyncService
import com.evernote.share.model.ShareInfo
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.StopSharing
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBus as EventBus
import listener.ShareListener
import nl.ShareDispatcher
import messages.AttachmentType

/**
 * Share presenter of the note share sheet. The public link is asked from the sharing service
 * (SharedNoteManager.getPublicLink, answered with a GetPublicLink event) and then handed to the
 * channel through ShareDispatcher; a null channel copies the link.
 */
class SharePresenterImpl(private val activity: Activity, private val listener: ShareListener) : SharePresenter {

    /**
     * The bus handlers and the worker thread's failure path post here, so listener and toast calls
     * run on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by share and read when the link reply arrives. When it is null, the link is copied.
     */
    private var pendingChannel: ShareChannel? = null
    /**
     * Makes register and unregister run once each, even when both a failure and a reply path reach
     * unregister.
     */
    private var registered = false

    private fun register() {
        if (!registered) {
            EventBus.getInstance().register(this)
            registered = true
        }
    }

    private fun unregister() {
        if (registered) {
            EventBus.getInstance().unregister(this)
            registered = false
        }
    }

    /**
     * Double-checked creation under the class lock keeps two threads from each storing a new
     * manager. The !! relies on getInstance returning the instance that putInstance stored.
     */
    private fun manager(): SharedNoteManager {
        if (SharedNoteManager.getInstance() == null) {
            synchronized(SharedNoteManager::class.java) {
                if (SharedNoteManager.getInstance() == null) {
                    SharedNoteManager.putInstance(SharedNoteManager())
                }
            }
        }
        return SharedNoteManager.getInstance()!!
    }

    override fun share(channel: ShareChannel?) {
        // A share already in progress makes this call return without a second request.
        if (listener.isSharing()) {
            return
        }
        pendingChannel = channel
        listener.showProgress()
        register()
        val guid = listener.getGuid()
        // The guid and text are read on the calling thread, before the worker starts.
        val title = listener.getShareText()
        // The note's shard is read from the local database, so the request is built off the main thread.
        Thread {
            try {
                val account = AppComponents.accountManager().account
                val note = MessageSyncService.PrivilegeException()
                note.guid = guid
                note.title = title
                note.type = AttachmentType.NOTE
                account.messageSyncHelper.addNote(note, guid)
                // shardId is read after addNote, and an empty string is sent when it is still
                // null. channelName converts the chosen channel into the service's name for it.
                manager().getPublicLink(guid, note.shardId ?: "", title, "0", channelName(channel), title, title)
            } catch (e: Exception) {
                // Any exception, including one from the manager call, is turned into failure on
                // the main thread. onFailed unregisters from the bus, dismisses progress and shows
                // a toast.
                mainHandler.post { onFailed(R.string.profile_link_create_fail) }
            }
        }.start()
    }

    private fun onFailed(message: Int) {
        unregister()
        listener.dismissProgress()
        ToastUtils.showShortMessage(message)
    }

    @RxBusSubscribe
    @Keep
    fun onPublicLinkReturned(bean: GetPublicLink) {
        mainHandler.post {
            // Code 4013 gets its own message and is checked before the general success test.
            if (bean.code == 4013) {
                onFailed(R.string.profile_link_create_blocked)
                return@post
            }
            val link = bean.publicLink
            // Success needs code 200 and a non-empty link. Code 200 with an empty link still
            // fails.
            if (bean.code != 200 || link.isNullOrEmpty()) {
                onFailed(R.string.profile_link_create_fail)
                return@post
            }
            unregister()
            listener.dismissProgress()
            // When the reply carries no title, the listener's share text is used instead.
            val title = if (bean.title.isNullOrEmpty()) listener.getShareText() else bean.title
            val info = ShareInfo(title, bean.content, link, null, bean.owner)
            // A null pending channel falls back to copying the link, matching channelName's
            // "copylink".
            ShareDispatcher.getInstance().share(activity, pendingChannel ?: ShareChannel.CopyLink, info)
        }
    }

    override fun shareToWeChat() {
        share(ShareChannel.WECHAT)
    }

    /**
     * The package lookup throws NameNotFoundException when the app is absent, which is read as not
     * installed.
     */
    private fun isInstalled(packageName: String): Boolean = try {
        activity.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    override fun isWeChatAvailable(): Boolean {
        val installed = isInstalled("com.tencent.mm")
        if (!installed) {
            ToastUtils.showShortMessage(R.string.wechat_not_installed_official_notebook)
        }
        return installed
    }

    override fun isQqAvailable(): Boolean {
        val installed = isInstalled("com.tencent.mobileqq")
        if (!installed) {
            ToastUtils.showShortMessage(R.string.qq_not_installed)
        }
        return installed
    }

    /**
     * The reply arrives as a StopSharing event, which is handled in onStopSharingReturned.
     */
    override fun stopSharing() {
        listener.showProgress()
        register()
        // "stopSharing" is the sharing service's endpoint name (ProfileRequestPresenter.URL_STOP_SHARING).
        HttpClientHolder.presenter().track("stopSharing", listener.getGuid())
    }

    @RxBusSubscribe
    @Keep
    fun onStopSharingReturned(bean: StopSharing) {
        mainHandler.post {
            // Any reply ends the request. Code 200 shows the success toast, and every other code
            // shows the failure toast.
            unregister()
            listener.dismissProgress()
            ToastUtils.showShortMessage(
                if (bean.code == 200) R.string.stop_sharing_with_everyone_note_success
                else R.string.stop_sharing_with_everyone_note_fail
            )
        }
    }

    private object HttpClientHolder {
        fun presenter() = httpclient.HttpClient.getInstance()
            .create(com.obnevio.profile.presenter.ProfileRequestPresenter::class.java)
    }

    companion object {
        /** The channel name the sharing service records with the link. */
        fun channelName(channel: ShareChannel?): String = when (channel) {
            // Null and every channel not listed here map to "copylink".
            ShareChannel.WECHAT -> "wechat"
            ShareChannel.MOMENTS -> "moments"
            ShareChannel.QQ -> "qq"
            ShareChannel.QZONE -> "qzone"
            ShareChannel.WEIBO -> "weibo"
            ShareChannel.SMS -> "sms"
            ShareChannel.Email -> "email"
            else -> "copylink"
        }
    }
}
