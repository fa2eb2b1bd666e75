/*
 * Reports an error item through the optional callback's onError, converted by
 * ErrorHandler.handleError; a null callback means no cast happens.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class ErrorReportConsumer(private val callback: FailureCallback?): Consumer<Any?> {
    override fun accept(t: Any?) {
        callback?.onError(ErrorHandler.handleError(t as Throwable))
    }
}
