/*
 * Error consumer that converts the Throwable with ErrorHandler.handleError and passes the result
 * to onError. When callback is null, the safe call skips the whole call, so handleError is not run
 * either.
 */
package com.obnevio.velvitra.request

import app.callback.ApiCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer as f_2

internal class ErrorForwarder(private val callback: ApiCallback?) : f_2<Any> {
    override fun accept(o: Any) = callback?.onError(ErrorHandler.handleError(o as Throwable))
        ?: Unit
}
