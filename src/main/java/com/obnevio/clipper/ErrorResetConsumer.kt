/*
 * Logs a stream error, then calls the inliner's finishProcessing(true) so that its processing ends
 * after a failure.
 */
package com.obnevio.clipper

import android.util.Log
import io.reactivex.functions.Consumer
import logging.Logger2

internal class ErrorResetConsumer constructor(private val cache: RemoteStyleSheetInliner) : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        Logger2.log(Log.ERROR, null, e!!, null)
        cache.finishProcessing(true)
    }
}
