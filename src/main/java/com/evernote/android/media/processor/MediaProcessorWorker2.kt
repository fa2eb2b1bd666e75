package com.evernote.android.media.processor

import android.os.HandlerThread
import tn.z_2
import vn.a_2

internal object MediaProcessorWorker2 : MediaProcessorWorker {

    private val workerThread = HandlerThread("MediaProcessorWorker").apply { start() }
    private val delegate: z_2 = a_2.a(workerThread.looper)

    override val scheduler: z_2
        get() = delegate

    override val isOnThread: Boolean
        get() = Thread.currentThread() === workerThread

    override fun assertThread() {
        if (!isOnThread) {
            throw IllegalStateException("Expected media processor worker thread, but is " + Thread.currentThread())
        }
    }
}
