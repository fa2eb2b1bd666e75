/*
 * Wraps a possibly null FailureCallback and passes cancel and error events on to it; with a null
 * delegate both events are dropped.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler.ApiException

class DelegatingCallback(private val delegate: FailureCallback?) : FailureCallback {
    override fun onCancel() {
        delegate?.onCancel()
    }

    override fun onError(e: ApiException) {
        delegate?.onError(e)
    }
}
