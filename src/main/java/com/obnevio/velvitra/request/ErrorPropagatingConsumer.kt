/*
 * Converts a received Throwable with VelviTraRequestException.getThrowable and hands it to the
 * callback's onError; nothing happens when callback is null.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.VelviTraRequestException
import io.reactivex.functions.Consumer as f_2

class ErrorPropagatingConsumer<T>(private val callback: FailureCallback?) : f_2<T> {

    override fun accept(t: T?) {
        val e: Throwable? = t as Throwable?
        callback?.onError(VelviTraRequestException.getThrowable(e))
    }
}
