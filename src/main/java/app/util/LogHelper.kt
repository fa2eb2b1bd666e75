package app.util

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import logging.Logger2

/** Small logging and formatting helpers shared by screens and requests. */
object LogHelper {

    /** Name of a deep-link action type (see [actionName]). */
    @JvmStatic
    fun getName(type: Int): String = actionName(type)

    @JvmStatic
    fun intToString(value: Int): String = value.toString()

    /** a * b + c + d. */
    @JvmStatic
    fun multiplyAdd(a: Int, b: Int, c: Int, d: Int): Int = a * b + c + d

    /** Tells the callback (if any) that the request failed with [code]. */
    @JvmStatic
    fun notifyError(message: String, code: Int, callback: FailureCallback?) {
        callback?.onError(ErrorHandler.ApiException(message, code))
    }

    /** Logs the builder's text followed by [count] at debug level. */
    @JvmStatic
    fun logWithCount(builder: StringBuilder, count: Int, logger: Logger2, t: Throwable?) {
        logger.debug(t, builder.append(count).toString())
    }

    /** Logs the builder's text followed by [value] at debug level. */
    @JvmStatic
    fun appendAndLog(builder: StringBuilder, value: Boolean, logger: Logger2, t: Throwable?) {
        logger.debug(t, builder.append(value).toString())
    }

    /** Logs [text] followed by [value] at debug level. */
    @JvmStatic
    fun logMessage(text: String, value: Boolean, logger: Logger2, t: Throwable?) {
        logger.debug(t, text + value)
    }

    @JvmStatic
    fun applyTextColor(context: Context, colorId: Int, textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(context, colorId))
    }
}
