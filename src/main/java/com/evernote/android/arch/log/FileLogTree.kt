/*
 * Writes log entries to a file on a background scheduler. log stamps each entry with the time and
 * thread name, reuses a pooled message object, and pushes it into a serialized subject. On the
 * scheduler, the first message triggers one trim of the existing file before any write. Every
 * message is then formatted and appended through a lazily opened buffered sink. flush,
 * flushAndGetFile and shutdown run on the same scheduler. shutdown completes the stream, which
 * closes the writer, and then shuts the scheduler down.
 */
package com.evernote.android.arch.log

import android.annotation.SuppressLint
import androidx.annotation.CheckResult
import androidx.annotation.VisibleForTesting
import androidx.core.util.Pools
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import log.LogNode
import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * Log to a file
 */
@SuppressLint("CheckResult")
class FileLogTree(
    internal val file: File,
    private val maxSizeBytes: Long = 10_000_000L,
    internal val maxFiles: Int = 20,
    internal val scheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor(NamedThreadFactory("${file.name}-writer")))
) : LogNode() {
    /**
     * Serialized so that log calls from several threads can push entries at the same time. Entries
     * pushed after completion are dropped.
     */
    private val messageSubject: Subject<LogMessage> = PublishSubject.create<LogMessage>().toSerialized()
    /**
     * Holds the most recent formatted lines. FileWriteConsumer appends to it and caps it at
     * maxFiles entries.
     */
    internal val buffer = LinkedList<String>()

    init {
        if (maxSizeBytes < 0) throw IllegalArgumentException("maxSizeBytes must be 0 or positive")
        // observeOn moves the work onto the scheduler, and TrimMapper runs the trim before the
        // first write. FileWriteConsumer writes each entry, and completion closes the writer. An
        // error from any stage ends the subscription and goes to the empty error consumer.
        messageSubject
            .observeOn(scheduler)
            .publish(TrimMapper(this))
            .subscribe(FileWriteConsumer(this), Functions.emptyConsumer(), WriterCloseAction(this), Functions.emptyConsumer())
    }

    /**
     * Opened on first use, from the consumer, a flush or the close action. The file is opened in
     * append mode, so earlier contents are kept.
     */
    internal val writer: BufferedSink by lazy(LazyWriter(this))

    override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val time = System.currentTimeMillis()
        val threadName = Thread.currentThread().name
        // reuse a pooled message when one is available
        val logMessage = LogMessage.pool.acquire() ?: LogMessage(
            priority = priority,
            tag = tag,
            throwable = t,
            message = message,
            time = time,
            threadName = threadName
        )
        // These assignments matter for the pooled case, where the acquired object still holds a
        // previous entry's fields.
        logMessage.priority = priority
        logMessage.tag = tag
        logMessage.throwable = t
        logMessage.message = message
        logMessage.time = time
        logMessage.threadName = threadName
        // The pipeline now owns the object; FileWriteConsumer returns it to the pool after
        // writing.
        messageSubject.onNext(logMessage)
    }

    /**
     * Flushes the buffered sink on the scheduler and then emits the file. Nothing runs until the
     * result is subscribed.
     */
    @CheckResult
    fun flushAndGetFile(): Single<File> =
        Single.fromCallable(Callable<File> { writer.flush(); file }).subscribeOn(scheduler)

    /**
     * Writes out what is buffered; nothing happens until subscribed.
     */
    @CheckResult
    fun flush(): Completable = flushAndGetFile().ignoreElement()

    /**
     * Completes the subject, which ends the pipeline and closes the writer through
     * WriterCloseAction. It then waits for the subject to terminate and shuts the scheduler down
     * on success or failure. Entries logged afterwards are dropped.
     */
    @CheckResult
    fun shutdown(): Completable =
        Completable.fromAction { messageSubject.onComplete() }
            .mergeWith(messageSubject.ignoreElements())
            .subscribeOn(scheduler)
            .doFinally(Action { scheduler.shutdown() })

    // Drops the oldest lines (a bit more than the overflow) by copying the rest into a new file
    internal fun trimFile() {
        // Example: a limit of 10,000,000 and a 10,500,000-byte file give 500,000, so about 600,000
        // characters of leading lines are skipped. A file exactly at the limit gives 0, raised to
        // 8, so about 9 characters (at least one line) go.
        val overflowBytes = file.length() - maxSizeBytes
        if (overflowBytes >= 0) {
            // The copy is written beside the log and then swapped in by delete and rename. Each of
            // these steps is checked by require, so a failure throws.
            val newFile = File(file.parentFile, "${file.name}.copy")
            if (!newFile.exists()) {
                require(newFile.createNewFile())
            }
            file.source().buffer().use { reader ->
                newFile.sink(append = false).buffer().use { writer ->
                    var skipCount = (max(overflowBytes, 8L).toDouble() * 1.2).toLong()
                    while (skipCount > 0) {
                        // Whole lines are skipped, so slightly more than skipCount can go. Line
                        // lengths count characters, not bytes, and exclude the newline.
                        val skipLine = reader.readUtf8Line() ?: break
                        skipCount -= skipLine.length
                    }
                    while (true) {
                        // Remaining lines are copied with a newline each, so a last line without
                        // one gains it.
                        writer.writeUtf8(reader.readUtf8Line() ?: break).writeUtf8("\n")
                    }
                }
            }
            require(file.delete())
            require(newFile.renameTo(file))
        }
    }

    /**
     * Mutable so that instances can be reused through a pool of up to 64 instead of allocating one
     * per log call.
     */
    @VisibleForTesting
    data class LogMessage(
        var priority: Int,
        var tag: String?,
        var throwable: Throwable?,
        var message: String?,
        var time: Long,
        var threadName: String?
    ) {

        /**
         * Clears the message and returns the object to the pool. Releasing an object that is
         * already pooled throws IllegalStateException, which is swallowed.
         */
        fun recycle() {
            try {
                message = ""
                pool.release(this)
            } catch (ignored: IllegalStateException) {
                // already released to the pool
            }
        }

        companion object {
            internal val pool: Pools.Pool<LogMessage> = Pools.SynchronizedPool(64)
        }
    }
}
