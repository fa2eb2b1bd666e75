/*
 * Predicate that treats a Uri as a screenshot when its mapped key contains a screenshot keyword,
 * ignoring case; a Uri with no key also counts as a match.
 */
package app.media.screenshot

import android.net.Uri
import com.evernote.android.media.processor.UriKeyMapper

class ScreenshotFilter(
    private val uriResolver: UriKeyMapper
) : (Uri) -> Boolean {
    override fun invoke(uri: Uri): Boolean {
        val string = uriResolver.toKey(uri) ?: return true
        return ScreenshotKeywords.getKeywords().any { string.contains(it, ignoreCase = true) }
    }
}
