/*
 * Wires up app logging. setup sends Logger output to a tagged console node on internal builds and
 * to a file tree. shutdown waits for the file tree to finish. flush hands out the log files once
 * pending writes are done. A private state moves INITIALIZED, SETUP, SHUTDOWN, and calls made out
 * of that order are ignored.
 */
package app.logging

import android.content.Context
import android.util.Log
import app.buildinfo.BuildChannel
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.log.CompositeLogNode
import com.evernote.android.arch.log.DelegatingLogNode
import com.evernote.android.arch.log.FileTree
import com.evernote.android.arch.log.LogNodeWrapper
import com.evernote.android.arch.log.LogPrinter
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Function
import log.LogNode
import logging.Logger2 as Logger
import log.TagLogNode
import java.io.File
import java.util.concurrent.TimeUnit

class LogManager(
    internal val context: Context,
    private val fileTreeFactory: FileTreeFactory,
    private val releaseType: BuildChannel,
    private val logFiles: Map<ProcessType, @JvmSuppressWildcards File?>,
    private val ioScheduler: Scheduler
) {

    private var state: State = State.INITIALIZED
    private var logTree: FileTree? = null

    fun setup() {
        // Only the first call from INITIALIZED wires anything; a repeated call logs a warning and
        // returns.
        synchronized(state) {
            if (state != State.INITIALIZED) {
                Logger.w { "Calling setup() in the wrong state $state" }
                return // fail safe
            }

            // create the file tree first
            logTree = fileTreeFactory.createFileTree()

            val rootNodes = mutableListOf<LogNode>()
            val shouldLog = releaseType.isInternalBuild

            if (shouldLog) {
                rootNodes.add(DelegatingLogNode(TagLogNode("EN")))
            }

            // The file tree is added only when the factory returned one. On a non-internal build
            // without a file, the composite has no nodes.
            logTree?.let { rootNodes.add(it) }

            val rootNode = CompositeLogNode(*rootNodes.toTypedArray())
            val rootNodeWrapper = LogNodeWrapper(rootNode)
            // Internal builds pass messages from VERBOSE upward; other builds from DEBUG upward.
            val logPriority = if (shouldLog) Log.VERBOSE else Log.DEBUG
            Logger.addPrinter(LogPrinter(logPriority, rootNodeWrapper))

            // delete old files in background
            val logFileCleaner = LogFileCleaner(this)
            // Deletes the .logs directory off the caller's thread. onErrorComplete swallows a
            // failed delete, so setup is unaffected.
            Completable.fromAction(logFileCleaner).subscribeOn(ioScheduler).onErrorComplete().subscribe()

            state = State.SETUP
        }
    }

    fun shutdown() {
        synchronized(state) {
            when (state) {
                State.INITIALIZED -> {
                    Logger.w { "Calling shutdown() in the wrong state $state" }
                    return // fail safe
                }
                State.SHUTDOWN -> {
                    // fail safe: bail out
                    return
                }
                State.SETUP -> {
                    // do nothing, go ahead
                }
            }

            Logger.w { "Shutting down logging" }
            // Blocks for at most 5 seconds; if the tree is still busy, the state still becomes
            // SHUTDOWN.
            logTree?.shutdown()?.blockingAwait(5, TimeUnit.SECONDS)
            state = State.SHUTDOWN
        }
    }

    /**
     * A failed or missing flush still lets the map through. Processes whose file is null are then
     * dropped, so a map with one real file and one null keeps only the real one.
     */
    fun flush(): Single<Map<ProcessType, File?>> = (logTree?.flush()?.onErrorComplete() ?: Completable.complete())
        .andThen(Single.just(logFiles))
        .map(NonNullEntryMapper)

    private enum class State {
        INITIALIZED, SETUP, SHUTDOWN
    }

    private object NonNullEntryMapper : Function<Map<ProcessType, File?>, Map<ProcessType, File?>> {

        /**
         * Keeps only the entries whose File is non-null.
         */
        override fun apply(fileMap: Map<ProcessType, File?>): Map<ProcessType, File?> =
            fileMap.entries.map { if (it.value == null) null else it }.filterNotNull().associate { it.key to it.value }
    }
}
