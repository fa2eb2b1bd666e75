/*
 * Handles a captured update response on completion. A non-zero status is reported to the
 * callback's onError as an ApiException with the server message and status. Status 0 saves the
 * response via the shared SpaceRequest, created first when absent, and both save outcomes end with
 * onCancel being sent to the caller.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.retrofit.error.VelviTraRequestException
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Action as a_2

class UpdateResultAction(private val beanRef: Ref.ObjectRef<UpdateDataBean?>,
                         private val callback: FailureCallback?) : a_2 {

    override fun run() {
        // beanRef.element must have been filled before run; a null value makes !! throw
        // NullPointerException.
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

                // e is not forwarded; a save failure still reaches the caller as onCancel.
                override fun onError(e: ErrorHandler.ApiException) {
                    callback?.onCancel()
                }

            })
        }
    }

}
