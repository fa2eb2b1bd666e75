/*
 * Runs when an update request completes and its response has been captured in beanRef. A non-zero
 * status becomes an ApiException, built from the server message and status, sent to the callback's
 * onError. Status 0 saves the response through the shared SpaceRequest, creating it first if
 * absent, and both outcomes of that save are reported to the caller as onCancel.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.retrofit.error.VelviTraRequestException
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Action as a_2

class UpdateCallbackAction(private val beanRef: Ref.ObjectRef<UpdateDataBean?>,
                           private val callback: FailureCallback?) : a_2 {

    override fun run() {
        // beanRef.element must be set before run; if it is null, !! throws NullPointerException.
        if (beanRef.element!!.commonResponse.status != 0) {
            callback?.onError(ErrorHandler.ApiException(
                    beanRef.element!!.commonResponse.msg, beanRef.element!!.commonResponse.status))
        } else {
            if (SpaceRequest.getInstance() == null) {
                synchronized(SpaceRequest::class.java) {
                    SpaceRequest.setInstance(SpaceRequest())
                }
            }
            SpaceRequest.getInstance()!!.saveSpaceData(beanRef.element!!, object : FailureCallback {
                override fun onCancel() {
                    callback?.onCancel()
                }

                // The save error e is not passed on; the caller still receives onCancel.
                override fun onError(e: ErrorHandler.ApiException) {
                    callback?.onCancel()
                }

            })
        }
    }

}
