package androidx.appcompat.app

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import logging.Logger2
import java.io.Serializable

/**
 * Shared helpers that app code calls under this name: string and SQL building, logging a text with
 * a value, small arithmetic, and intents with one extra.
 */
@Suppress("ClassName")
object a_2 {

    /** A builder holding the five values. */
    @JvmStatic
    fun builderOf(a: Any?, b: Any?, c: Any?, d: Any?, e: Any?): StringBuilder =
        StringBuilder().append(a).append(b).append(c).append(d).append(e)

    /** Appends [text], runs the builder as one SQL statement, and starts a new builder with [a] and [b]. */
    @JvmStatic
    fun appendExecAndStart(sb: StringBuilder, text: String?, database: SQLiteDatabase, a: Any?, b: Any?): StringBuilder {
        sb.append(text)
        database.execSQL(sb.toString())
        return StringBuilder().append(a).append(b)
    }

    @JvmStatic
    fun concat(a: Any?, b: Any?, c: Any?, d: Any?): String = "$a$b$c$d"

    /** (a + b) * c + d, in whole numbers. */
    @JvmStatic
    fun h(a: Int, b: Int, c: Int, d: Int): Int = (a + b) * c + d

    /** An intent for [cls] with one extra. */
    @JvmStatic
    fun intentWithExtra(context: Context, cls: Class<*>, key: String?, value: Serializable?): Intent =
        Intent(context, cls).putExtra(key, value)

    /** Logs a debug line: [text] followed by [value]. */
    @JvmStatic
    fun logDebug(text: String?, value: Any?, logger: Logger2, t: Throwable?) {
        logger.debug(text + value, t)
    }

    @JvmStatic
    fun s(text: String?, value: Any?, logger: Logger2, t: Throwable?) {
        logger.debug(text + value, t)
    }

    /** Logs an info line: [text] followed by [value]. */
    @JvmStatic
    fun logInfo(text: String?, value: Any?, logger: Logger2, t: Throwable?) {
        logger.info(text + value, t)
    }

    @JvmStatic
    fun u(text: String?, value: Any?, logger: Logger2, t: Throwable?) {
        logger.info(text + value, t)
    }

    /** A builder holding [text] followed by [c]. */
    @JvmStatic
    fun builderWithChar(text: String?, c: Char): StringBuilder = StringBuilder().append(text).append(c)
}
