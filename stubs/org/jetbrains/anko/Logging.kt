// Stand-in for Anko Commons (org.jetbrains.anko) logging: AnkoLogger and its info/error helpers,
// which write to android.util.Log under the class's tag when that level is loggable.
package org.jetbrains.anko

import android.util.Log

/**
 * A class that logs through the helpers below. The tag is the simple name of the class, cut to
 * the 23 characters that Log accepts.
 */
interface AnkoLogger {
    val loggerTag: String
        get() = getTag(javaClass)
}

fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    log(this, message, thr, Log.INFO)
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    log(this, message, thr, Log.ERROR)
}

/** The message is only built when the level is loggable. */
inline fun AnkoLogger.info(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
        Log.i(tag, message()?.toString() ?: "null")
    }
}

/** The message is only built when the level is loggable. */
inline fun AnkoLogger.error(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.ERROR)) {
        Log.e(tag, message()?.toString() ?: "null")
    }
}

private fun log(logger: AnkoLogger, message: Any?, thr: Throwable?, level: Int) {
    val tag = logger.loggerTag
    if (!Log.isLoggable(tag, level)) return
    val text = message?.toString() ?: "null"
    if (thr != null) {
        Log.println(level, tag, text + '\n' + Log.getStackTraceString(thr))
    } else {
        Log.println(level, tag, text)
    }
}

private fun getTag(clazz: Class<*>): String {
    val tag = clazz.simpleName
    return if (tag.length <= 23) tag else tag.substring(0, 23)
}
