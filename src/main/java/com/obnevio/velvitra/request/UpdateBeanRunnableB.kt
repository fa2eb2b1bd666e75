/*
 * Runs after the stream completes and reads the bean from the ref: nonzero status is reported
 * through onError with message and status, status 0 hands the bean to SpaceRequest.saveSpaceData.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Action

internal class UpdateBeanRunnableB(private val ref: Ref.ObjectRef<UpdateDataBean?>, private val callback: FailureCallback?) : Action {
    @Throws(Throwable::class)
    override fun run() {
        // The ref must already hold a bean when run is called, otherwise the non-null assertion
        // throws.
        if (ref.element!!.commonResponse.status != 0) {
            callback?.onError(ErrorHandler.ApiException(ref.element!!.commonResponse.msg, ref.element!!.commonResponse.status))
        } else {
            //同步数据
            if (SpaceRequest.getInstance() == null) {
                synchronized(SpaceRequest::class.java) {
                    SpaceRequest.setInstance(SpaceRequest())
                }
            }
            // An error from the save is reported to the caller as onCancel, the same as a cancel.
            SpaceRequest.getInstance()!!.saveSpaceData(ref.element!!, object : FailureCallback {
                override fun onError(e: ErrorHandler.ApiException) {
                    callback?.onCancel()
                }

                override fun onCancel() {
                    callback?.onCancel()
                }

            })
        }
    }
}
