/*
 * Receives an error item, converts it with VelviTraRequestException.getThrowable and reports it
 * through the callback's onError, if a callback exists.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.VelviTraRequestException
import io.reactivex.functions.Consumer as f_2

/**
 * 捕获异常
 */
class ThrowableCallbackConsumer<T>(private val callback: FailureCallback?) : f_2<T> {

    override fun accept(t: T?) {
        val e: Throwable? = t as Throwable?
        callback?.onError(VelviTraRequestException.getThrowable(e))
    }
}
