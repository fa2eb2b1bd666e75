package android.support.v4.media

import activation.ActivationResult
import logging.Logger2

/**
 * Shared helpers that app code calls under this name: string slicing and joining, logging with a
 * built message, and names of int-kept values.
 */
@Suppress("ClassName")
object c_2 {

    /** The values of the message-sync item type (one constant). */
    @JvmStatic
    fun a(): IntArray = ActivationResult.values(1)

    /** [text] without [start] characters at the front and [end] at the back. */
    @JvmStatic
    fun dropEnds(text: String, start: Int, end: Int): String = text.substring(start, text.length - end)

    @JvmStatic
    fun concat(a: Any?, b: Any?, c: Any?): String = "$a$b$c"

    /** Logs the message at [priority]. */
    @JvmStatic
    fun log(priority: Int, message: StringBuilder, logger: Logger2, t: Throwable?) {
        logger.log(priority, null, t, message.toString())
    }

    /** Logs a debug line: the text with the value appended. */
    @JvmStatic
    fun logDebug(text: String?, value: Any?, logger: Logger2, t: Throwable?) {
        logger.debug(text + value, t)
    }

    /** The name of a note-lock result code. */
    @JvmStatic
    fun lockResultName(resultCode: Int): String = when (resultCode) {
        1 -> "CONTINUE"
        else -> "RESULT_$resultCode"
    }

    /** Appends [a], [b], [value] and [c] to [sb] (SQL column lists) and returns it. */
    @JvmStatic
    fun appendWithNumber(sb: StringBuilder, a: String?, b: String?, value: Int, c: String?): StringBuilder =
        sb.append(a).append(b).append(value).append(c)

    /** Appends [a], [c] and [b] to [sb] (toString builders) and returns it. */
    @JvmStatic
    fun appendWithChar(sb: StringBuilder, a: String?, c: Char, b: String?): StringBuilder = sb.append(a).append(c).append(b)
}
