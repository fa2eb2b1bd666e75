package listener

/**
 * The share sheet of one note, as the share presenter sees it: which note and text to share,
 * and the progress shown while a link is being made.
 */
interface ShareListener {

    fun showProgress()

    fun dismissProgress()

    /** True while a share request is in progress. */
    fun isSharing(): Boolean

    fun getGuid(): String

    /** Whether the note may be published to the homepage. */
    fun isAllowPublish(): Boolean

    /** The title shown with the shared link. */
    fun getShareText(): String
}
