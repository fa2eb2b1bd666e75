/*
 * Completion action that reads the cached response. A non-zero status becomes an ApiException for
 * the callback, with a short toast shown first for status 11013; a zero status is saved through
 * the shared SpaceRequest.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class VelviTraLimitRunnable(val ref: Ref.ObjectRef<UpdateDataBean>,
                                    val callback: FailureCallback?): Action {
    override fun run() {
        if (ref.element!!.commonResponse.status != 0) {
            // The toast only adds a notice for the user; the error is still reported below.
            if (ref.element!!.commonResponse.status == 11013) {
                ToastUtils.showShortMessage(R.string.co_space_notebook_limit)
            }
            callback?.onError(ErrorHandler.ApiException(ref.element!!.commonResponse.msg,
                ref.element!!.commonResponse.status)
            )
        } else {
            SpaceRequest.getInstance() ?: synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }

            SpaceRequest.getInstance()!!.saveSpaceData(ref.element!!, object : FailureCallback {
                override fun onCancel() {
                    callback?.onCancel()
                }

                // Unlike the other update actions, a failed save reaches the caller's onError
                // instead of being turned into onCancel.
                override fun onError(e: ErrorHandler.ApiException) {
                    callback?.onError(e)
                }
            })
        }
    }
}
