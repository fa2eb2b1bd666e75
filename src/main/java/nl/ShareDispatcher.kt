package nl

import android.app.Activity
import android.content.Intent
import app.share.CopyLinkShareTarget
import app.share.EmailShareTarget
import app.share.QqShareTarget
import app.share.ShareChannel
import app.share.ShareTarget
import app.share.SmsShareTarget
import com.evernote.share.model.ShareInfo
import com.obnevio.utils.Md5Utils

/**
 * Shared state of note sharing: whether the note list runs in share mode (its delete dialogs then
 * use the sharing texts and stop sharing the deleted notes), and the digest used to tell whether
 * shared promotion data changed.
 */
class ShareDispatcher private constructor() {

    @Volatile
    private var shareMode = false

    fun isShareMode(): Boolean = shareMode

    fun setShareMode(enabled: Boolean) {
        shareMode = enabled
    }

    /** The MD5 hex digest of [text]; "" for null or empty text. */
    fun encode(text: String?): String = Md5Utils.md5(text)

    /** Same as [encode]. */
    fun md5(text: String?): String = Md5Utils.md5(text)

    /** The request signature of [text] (its MD5 hex digest). */
    fun sign(text: String?): String = Md5Utils.md5(text)

    /** Whether notes can be shared from the note screen. */
    fun isShareEnabled(): Boolean = true

    /** The target of the last share, which gets the share activity's result. */
    private var currentTarget: ShareTarget? = null

    /**
     * Shares [info] through [channel]: QQ/Qzone, SMS, e-mail and copy-link have their own targets;
     * the other channels (WeChat, Moments, Weibo) go through the system share sheet as title + link.
     */
    fun share(activity: Activity, channel: ShareChannel, info: ShareInfo) {
        val target: ShareTarget? = when (channel) {
            ShareChannel.QQ -> QqShareTarget(false)
            ShareChannel.QZONE -> QqShareTarget(true)
            ShareChannel.SMS -> SmsShareTarget()
            ShareChannel.Email -> EmailShareTarget()
            ShareChannel.CopyLink -> CopyLinkShareTarget()
            else -> null
        }
        if (target != null) {
            currentTarget = target
            target.share(activity, channel, info)
            return
        }
        currentTarget = null
        val text = listOfNotNull(info.title, info.targetUrl).joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, info.title)
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Hands a share activity's result to the target that started it. */
    fun onActivityResult(data: Intent?) {
        currentTarget?.onActivityResult(data)
    }

    companion object {
        private val INSTANCE = ShareDispatcher()

        @JvmStatic
        fun getInstance(): ShareDispatcher = INSTANCE
    }
}
