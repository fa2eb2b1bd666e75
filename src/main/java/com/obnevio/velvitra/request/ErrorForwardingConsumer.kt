/*
 * Converts a received Throwable with ErrorHandler.handleError and hands it to onError; when the
 * callback is null the whole call is skipped.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class ErrorForwardingConsumer(private val callback: FailureCallback?) : Consumer<Any?> {
    override fun accept(t: Any?) {
        callback?.onError(ErrorHandler.handleError(t as Throwable))
    }
}
