/*
 * Maps an Rx error value through ErrorHandler.handleError and reports the ApiException to onError,
 * skipping the report when callback is null.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class ErrorCallbackConsumerB(private val callback: FailureCallback?) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        callback?.onError(ErrorHandler.handleError(t as Throwable))
    }
}
