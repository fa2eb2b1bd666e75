package android.support.v4.media.session

import android.content.SharedPreferences
import logging.Logger2

/**
 * Shared helpers that app code calls under this name: string building, a preference write, logging
 * with a built message, and adding several values to a collection.
 */
@Suppress("ClassName")
object e_2 {

    /** Appends four values and returns the whole text. */
    @JvmStatic
    fun appendAndBuild(sb: StringBuilder, a: Any?, b: Any?, c: Any?, d: Any?): String {
        sb.append(a).append(b).append(c).append(d)
        return sb.toString()
    }

    /** A builder holding the three values. */
    @JvmStatic
    fun builderOf(a: Any?, b: Any?, c: Any?): StringBuilder = StringBuilder().append(a).append(b).append(c)

    /** Stores a long preference. */
    @JvmStatic
    fun putLong(prefs: SharedPreferences, key: String?, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /** Logs an error: the message with the exception appended. */
    @JvmStatic
    fun appendAndLogError(exception: Throwable?, message: StringBuilder, logger: Logger2, t: Throwable?) {
        message.append(exception)
        logger.error(message.toString(), t)
    }

    /** Logs an error: the text with the exception appended. */
    @JvmStatic
    fun logError(text: String?, exception: Throwable?, logger: Logger2, t: Throwable?) {
        logger.error(text + exception, t)
    }

    /** Logs a debug line: the message with the value appended. */
    @JvmStatic
    fun appendAndLogDebug(message: StringBuilder, value: Any?, logger: Logger2, t: Throwable?) {
        message.append(value)
        logger.debug(message.toString(), t)
    }

    /** Appends three values. */
    @JvmStatic
    fun appendAll(sb: StringBuilder, a: Any?, b: Any?, c: Any?) {
        sb.append(a).append(b).append(c)
    }

    /** Adds four values. */
    @JvmStatic
    fun <T> addAll(collection: MutableCollection<T>, a: T, b: T, c: T, d: T) {
        collection.add(a)
        collection.add(b)
        collection.add(c)
        collection.add(d)
    }
}
