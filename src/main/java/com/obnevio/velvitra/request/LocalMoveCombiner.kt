/*
 * Combines a Boolean and an UpdateDataBean into that same bean, changed in place: true sets its
 * status to 0, false leaves it unchanged.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

internal object LocalMoveCombiner : BiFunction<Any, Any, Any> {

    override fun apply(localMove: Any, updateBean: Any): Any {
        localMove as Boolean
        updateBean as UpdateDataBean
        // a local move counts as a successful update
        if (localMove) {
            updateBean.commonResponse.status = 0
        }
        return updateBean
    }
}
