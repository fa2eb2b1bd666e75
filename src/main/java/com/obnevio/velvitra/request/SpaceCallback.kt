/*
 * Passes the stored SpaceBean to the holder's current callback when the API call finishes, and
 * does nothing when that callback is null.
 */
package com.obnevio.velvitra.request

import app.callback.ApiCallback
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ErrorHandler

class SpaceCallback internal constructor(private val holder: SpaceRepository.OuterCallbackHolder,
                                private val bean: SpaceBean)
    : ApiCallback {

    override fun onEvent(vararg anys: Any?) {
        holder.callback?.onEvent(bean)
    }

    /**
     * Errors are not forwarded, so the caller receives the same bean as on success.
     */
    override fun onError(exception: ErrorHandler.ApiException?) {
        holder.callback?.onEvent(bean)
    }
}
