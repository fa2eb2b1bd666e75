/*
 * Converts each received Throwable with ErrorHandler.handleError and passes the resulting
 * ApiException to onError; a null callback drops it.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class ErrorCallbackConsumer2(private val callback: FailureCallback?) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        callback?.onError(ErrorHandler.handleError(t as Throwable))
    }
}
