package text

/**
 * Starts a StringBuilder with the given text.
 */
object TextBuilders {
    @JvmStatic
    fun builder(start: String): StringBuilder = StringBuilder(start)
}
