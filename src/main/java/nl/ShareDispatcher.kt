package nl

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

    companion object {
        private val INSTANCE = ShareDispatcher()

        @JvmStatic
        fun getInstance(): ShareDispatcher = INSTANCE
    }
}
