/*
 * Completion action for an update request that acts on the response left in the ref. A non-zero
 * status becomes an ApiException passed to the callback; a zero status is saved through the shared
 * SpaceRequest singleton.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class UpdateDataRunnable(val ref: Ref.ObjectRef<UpdateDataBean>,
                                  val callback: FailureCallback?): Action {
    override fun run() {
        // The !! requires a consumer to have filled the ref before completion; otherwise this
        // throws.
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

                // A failed save ends in onCancel, the same as a finished one.
                override fun onError(e: ErrorHandler.ApiException) {
                    callback?.onCancel()
                }
            })
        }
    }
}
