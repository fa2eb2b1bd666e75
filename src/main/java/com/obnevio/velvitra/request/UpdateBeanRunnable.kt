/*
 * Completion action that checks the UpdateDataBean in the ref: a nonzero status goes to onError as
 * an ApiException with the response's message and status, while status 0 saves the space data.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Action

internal class UpdateBeanRunnable(private val ref: Ref.ObjectRef<UpdateDataBean?>, private val callback: FailureCallback?) : Action {
    @Throws(Throwable::class)
    override fun run() {
        // ref.element must be filled before run is called; a null element throws
        // NullPointerException here.
        if (ref.element!!.commonResponse.status != 0) {
            callback?.onError(ErrorHandler.ApiException(ref.element!!.commonResponse.msg, ref.element!!.commonResponse.status))
        } else {
            //同步数据
            if (SpaceRequest.getInstance() == null) {
                synchronized(SpaceRequest::class.java) {
                    SpaceRequest.setInstance(SpaceRequest())
                }
            }
            // Both a failed and a cancelled save reach the caller only as onCancel.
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
