/*
 * Completes a notebook-rename request after its response has been stored in beanRef. A non-zero
 * status is sent to the callback's onError as an ApiException holding the server message and
 * status. With status 0 the response is saved through the shared SpaceRequest, which is created
 * first if missing. Whether the save succeeds or fails, the caller receives onCancel.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.retrofit.error.VelviTraRequestException
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Action as a_2

class UpdateNotebookNameAction(private val beanRef: Ref.ObjectRef<UpdateDataBean?>,
                               private val callback: FailureCallback?) : a_2 {

    override fun run() {
        // Requires beanRef.element to be non-null by now; otherwise !! throws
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

                override fun onError(e: ErrorHandler.ApiException) {
                    // The error e is dropped; the caller only learns that the step finished.
                    callback?.onCancel()
                }

            })
        }
    }

}
