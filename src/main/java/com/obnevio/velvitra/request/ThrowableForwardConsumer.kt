/*
 * Relays a received Throwable to the callback's onError once VelviTraRequestException.getThrowable
 * has converted it; a null callback drops it.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.VelviTraRequestException
import io.reactivex.functions.Consumer as f_2

class ThrowableForwardConsumer<T>(private val callback: FailureCallback?) : f_2<T> {

    override fun accept(t: T?) {
        val e: Throwable? = t as Throwable?
        callback?.onError(VelviTraRequestException.getThrowable(e))
    }
}
