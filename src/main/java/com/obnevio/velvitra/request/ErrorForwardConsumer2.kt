/*
 * Each Throwable it receives becomes an ApiException via ErrorHandler.handleError, which then goes
 * to onError if a callback was given.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class ErrorForwardConsumer2(private val callback: FailureCallback?) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        callback?.onError(ErrorHandler.handleError(t as Throwable))
    }
}
