/*
 * Error consumer that converts the Throwable with ErrorHandler.handleError and hands it to the
 * optional callback's onError. It does nothing when the callback is null.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer as f_2

internal class LoggedErrorConsumer(private val callback: FailureCallback?) : f_2<Any> {
    override fun accept(o: Any) {
        val e = o as Throwable
        callback?.onError(ErrorHandler.handleError(e))
    }
}
