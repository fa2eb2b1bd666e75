package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * Completion action that inspects the response held in the ref. Any non-zero status reaches the
 * callback's onError with the response message and status. Status zero is saved through the shared
 * SpaceRequest, created first if missing.
 */
internal class UpdateDataWithCallbackRunnable(val ref: Ref.ObjectRef<UpdateDataBean>,
                                              val callback: FailureCallback?): Action {
    override fun run() {
        if (ref.element!!.commonResponse.status != 0) {
            callback?.onError(ErrorHandler.ApiException(ref.element!!.commonResponse.msg,
                ref.element!!.commonResponse.status))
        } else {
            SpaceRequest.getInstance() ?: synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }

            SpaceRequest.getInstance()!!.saveSpaceData(ref.element!!, object : FailureCallback {
                override fun onCancel() {
                    callback?.onCancel()
                }

                // The caller receives onCancel here as well, so a failed save is not reported as
                // an error.
                override fun onError(e: ErrorHandler.ApiException) {
                    callback?.onCancel()
                }
            })
        }
    }
}
