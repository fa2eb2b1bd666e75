/*
 * Formats each log message, appends it with a newline to the owner's writer, and adds it to the
 * owner's list of recent lines.
 */
package com.evernote.android.arch.log

import io.reactivex.functions.Consumer

internal class FileWriteConsumer(private val owner: FileLogTree) : Consumer<FileLogTree.LogMessage> {
    override fun accept(value: FileLogTree.LogMessage) {
        try {
            val line = LogFormatter.format(
                priority = value.priority,
                tag = value.tag,
                throwable = value.throwable,
                message = value.message,
                time = value.time,
                threadName = value.threadName!!
            )
            owner.writer.writeUtf8(line).writeUtf8("\n")
            owner.buffer.addLast(line)
            // Keeps at most maxFiles recent lines, dropping the oldest first.
            while (owner.buffer.size > owner.maxFiles) {
                owner.buffer.removeFirst()
            }
        } finally {
            // Recycling in finally returns the message to the pool even when formatting or writing
            // throws.
            value.recycle()
        }
    }
}
