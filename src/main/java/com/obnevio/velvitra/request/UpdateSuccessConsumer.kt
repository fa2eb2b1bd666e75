/*
 * Handles an UpdateDataBean result: status 0 saves the space data through the shared SpaceRequest
 * and relays the save's errors and cancels unchanged to the callback, and any other status reports
 * an ApiException built from the response's message and status.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Consumer

internal class UpdateSuccessConsumer(internal val callback: FailureCallback?) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        (t as UpdateDataBean?)?.commonResponse?.let {
            if (it.status == 0) {
                //同步数据
                if (SpaceRequest.getInstance() == null) {
                    // Creates the shared SpaceRequest on first use so the save call finds an
                    // instance.
                    synchronized(SpaceRequest::class.java) {
                        SpaceRequest.setInstance(SpaceRequest())
                    }
                }
                SpaceRequest.getInstance()!!.saveSpaceData(t,
                        object : FailureCallback {
                            override fun onError(e: ErrorHandler.ApiException) {
                                callback?.onError(e)
                            }

                            override fun onCancel() {
                                callback?.onCancel()
                            }

                        })
                // Returning here keeps a successful response from also reaching the error report
                // below.
                return
            }
        }

        callback?.onError(ErrorHandler.ApiException(t.commonResponse.msg, t.commonResponse.status))
    }
}
