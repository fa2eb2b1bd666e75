/*
 * Runs media processing on a single dedicated looper thread, started when the object is first
 * accessed. The scheduler posts work to that thread, and assertThread throws when called from any
 * other thread.
 */
package com.evernote.android.media.processor

import android.os.HandlerThread
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

internal object MediaProcessorWorker2 : MediaProcessorWorker {

    private val workerThread = HandlerThread("MediaProcessorWorker").apply { start() }
    private val delegate: Scheduler = AndroidSchedulers.from(workerThread.looper)

    override val scheduler: Scheduler
        get() = delegate

    override fun isOnThread(): Boolean = Thread.currentThread() === workerThread

    override fun assertThread() {
        if (!isOnThread()) {
            throw IllegalStateException("Expected media processor worker thread, but is " + Thread.currentThread())
        }
    }
}
