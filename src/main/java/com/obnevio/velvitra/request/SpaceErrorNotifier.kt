/*
 * Checks a response's status and reports any non-zero one to the optional FailureCallback as an
 * ApiException carrying the server message and status.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.error.ErrorHandler.ApiException
import io.reactivex.functions.Consumer

internal class SpaceErrorNotifier(private val callback: FailureCallback?) : Consumer<CommonResponseBean> {

    override fun accept(spaceBean: CommonResponseBean?) {
        // A status of 0 counts as success and is passed over.
        if (spaceBean?.commonResponse?.status == 0) return
        callback?.onError(ApiException(spaceBean!!.commonResponse.msg, spaceBean.commonResponse.status))
    }
}
