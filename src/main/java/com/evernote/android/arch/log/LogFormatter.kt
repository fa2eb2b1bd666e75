/*
 * Builds one log line from a timestamp, a priority letter, the tag, the thread name and the
 * message text. A stack trace is appended when a throwable is given.
 */
package com.evernote.android.arch.log

import android.util.Log
import androidx.annotation.CheckResult
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogFormatter {

    /**
     * SimpleDateFormat and the shared Date are both mutable and unsynchronized, so concurrent
     * calls to format can interfere with each other.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * One Date object is reused for every call, and LazyThreadSafetyMode.NONE adds no locking.
     */
    private val currentDate: Date by lazy(LazyThreadSafetyMode.NONE, CurrentDate)

    private fun stackTraceOf(t: Throwable): String {
        val stringWriter = StringWriter(256)
        val printWriter = PrintWriter(stringWriter, false)
        t.printStackTrace(printWriter)
        printWriter.flush()
        val stackTrace = stringWriter.toString()
        return stackTrace
    }

    @CheckResult
    fun format(
        priority: Int,
        tag: String?,
        throwable: Throwable?,
        message: String?,
        time: Long,
        threadName: String
    ): String {
        val logMessage = when {
            // Message and throwable give the message, a newline and the trace. Only a throwable
            // gives the trace, and neither gives the text "empty".
            message != null && throwable != null -> message + '\n' + stackTraceOf(throwable)
            message == null -> if (throwable != null) stackTraceOf(throwable) else "empty"
            else -> message
        }
        currentDate.time = time
        val priorityString = when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> throw IllegalArgumentException("Unknown priority $priority")
        }
        // A null tag prints as "null", e.g. "<timestamp> I/null: {main} - hello".
        return dateFormat.format(currentDate) + ' ' + priorityString + '/' + tag + ": {" + threadName + "} - " + logMessage
    }

    private object CurrentDate : () -> Date {
        override fun invoke(): Date = Date()
    }
}
