package feature

import com.evernote.util.AppComponents

/**
 * Whether the AI task features can be offered: they run on the server, so only with a signed-in
 * account.
 */
object BitmapCompressor {
    @JvmStatic
    fun isAiEnabled(): Boolean = runCatching {
        !AppComponents.accountManager().account.info().authToken.isNullOrEmpty()
    }.getOrDefault(false)
}
