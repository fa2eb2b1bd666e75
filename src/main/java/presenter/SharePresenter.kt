package presenter

import app.share.ShareChannel

/**
 * Shares one note's public link through a channel, or stops sharing it.
 */
interface SharePresenter {

    /** Makes (or fetches) the note's public link and shares it; a null channel copies the link. */
    fun share(channel: ShareChannel?)

    fun shareToWeChat()

    /** True when WeChat is installed; otherwise tells the user and returns false. */
    fun isWeChatAvailable(): Boolean

    /** True when QQ is installed; otherwise tells the user and returns false. */
    fun isQqAvailable(): Boolean

    /** Stops sharing the note's public link. */
    fun stopSharing()
}
