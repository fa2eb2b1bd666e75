/*
 * Reports errors by passing the Throwable through ErrorHandler.handleError and calling onError
 * with the result; a null callback ignores them.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class ErrorReportConsumer2(private val callback: FailureCallback?) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        callback?.onError(ErrorHandler.handleError(t as Throwable))
    }

}
