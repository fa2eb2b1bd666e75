/*
 * Handles an update response item directly, without a separate completion Action. Status 0 saves
 * it through the shared SpaceRequest, creating that singleton first if absent, and passes a
 * CallbackForwarder built around this consumer for the save's result. Any other status is reported
 * to callback as an ApiException with the server message and status.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.retrofit.error.VelviTraRequestException
import io.reactivex.functions.Consumer as f_2

class UpdateWithCallbackConsumer<T>(internal val callback: FailureCallback?) : f_2<T> {

    override fun accept(t: T?) {
        val data: UpdateDataBean? = t as UpdateDataBean?
        if (data?.commonResponse?.status == 0) {
            // 接口网络请求成功，存储数据到本地
            if (SpaceRequest.getInstance() == null) {
                synchronized(SpaceRequest::class.java) {
                    SpaceRequest.setInstance(SpaceRequest())
                }
            }
            SpaceRequest.getInstance()!!.saveSpaceData(data!!, CallbackForwarder(this@UpdateWithCallbackConsumer))
        } else {
            // A null item also lands in this branch, where data!! throws NullPointerException.
            callback?.onError(ErrorHandler.ApiException(
                    data!!.commonResponse.msg, data.commonResponse.status))
        }
    }
}
