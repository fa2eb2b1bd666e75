package com.evernote.android.arch.appstart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * Simple interface for handling the process started, by creating random implementations of the [BroadcastReceiver]
 * it's easy to register receivers for a specific process. Just listen for `com.evernote.action.PROCESS_STARTED`,
 * receivers are invoked from [ProcessNameProvider].
 */
abstract class ProcessStartedReceiver : BroadcastReceiver() {
    // Receivers are only invoked through ProcessNameProvider, broadcasts are ignored
    final override fun onReceive(context: Context?, intent: Intent?) {
    }

    /**
     * Called on the thread that creates the ContentProvider.
     */
    open fun onProcessStarted(context: Context, processType: ProcessType) {}
    open fun onProcessStartedWithVersion(
        context: Context,
        processType: ProcessType,
        versionCodeTracker: VersionCodeTracker
    ) {
    }

    /**
     * Defers the block to the main looper's queue, even when already on the main thread.
     */
    protected fun postOnMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper())
            .post(block)
    }
}
