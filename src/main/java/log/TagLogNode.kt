package log

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.math.min

/**
 * Longest single Log call; longer messages are split into pieces of at most this many characters.
 */
private const val MAX_LOG_LENGTH = 4000

/**
 * A [LogNode] that uses the default Android [Log] methods to log the messages,
 * using the tag of the node when a message has no tag of its own.
 */
class TagLogNode(private val tag: String) : LogNode() {
    /**
     * printStackTrace also writes the causes, so the whole chain ends up in the string.
     */
    private fun stackTraceToString(e: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        e.printStackTrace(pw)
        pw.flush()

        return sw.toString()
    }

    override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // A null tag falls back to this node's own tag.
        val tag = tag ?: this.tag

        val msg: String = if (message != null) {
            if (t != null) "$message\n${stackTraceToString(t)}"
            else message
        } else {
            // With neither message nor throwable there is nothing to write.
            if (t != null) stackTraceToString(t)
            else return
        }

        // Split by line, then ensure each line can fit into Log's maximum length.
        val length = msg.length
        if (length <= MAX_LOG_LENGTH) {
            if (priority == Log.ASSERT) Log.wtf(tag, msg) else Log.println(priority, tag, msg)
            return
        }

        var i = 0
        while (i < length) {
            // A 9000-character line with no newline goes out as pieces of 4000, 4000 and 1000.
            var newline = msg.indexOf('\n', i)
            newline = if (newline != -1) newline else length
            do {
                val end = min(newline, i + MAX_LOG_LENGTH)
                val part = msg.substring(i, end)
                if (priority == Log.ASSERT) Log.wtf(tag, part) else Log.println(
                    priority,
                    tag,
                    part
                )
                i = end
            } while (i < newline)
            // Steps over the newline itself, which is never printed.
            i++
        }
    }
}
