/*
 * Turns any stream error into an ApiException through ErrorHandler.handleError and hands it to the
 * callback, and drops the error when no callback is set.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class ErrorCallbackConsumer3 constructor(private val callback: FailureCallback?) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback?.onError(ErrorHandler.handleError(t))
    }
}
