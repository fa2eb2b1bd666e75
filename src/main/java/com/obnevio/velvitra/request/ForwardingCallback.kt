/*
 * Forwards failure and cancellation to the callback held by an UpdateSuccessConsumer, and reports
 * both to it as a cancel.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.error.ErrorHandler

/**
 * 把失败和取消事件转发给 [UpdateSuccessConsumer] 持有的回调，两者都以取消回调给 UI。
 * 此处命名为转发UI事件，ForwardingXXX。
 *
 * @see UpdateSuccessConsumer
 * @see LocalDeleteMerger
 */
class ForwardingCallback<T> internal constructor(
        private val wrapper: UpdateSuccessConsumer
) : FailureCallback {

    override fun onError(e: ErrorHandler.ApiException) {
        // The exception is dropped, and a null callback makes this a no-op.
        wrapper.callback?.onCancel()
    }

    override fun onCancel() {
        wrapper.callback?.onCancel()
    }
}
