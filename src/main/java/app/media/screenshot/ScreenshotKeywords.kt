/*
 * Fixed substrings that ScreenshotFilter looks for in media keys.
 */
package app.media.screenshot

object ScreenshotKeywords {
    private val KEYWORDS = listOf("screenshot", "screen_shot")
    fun getKeywords(): List<String> {
        return KEYWORDS
    }
}
