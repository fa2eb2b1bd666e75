/*
 * Turns an UpdateDataBean into an Observable: status 11022 zips the handleLocalNotes result for
 * the guids with the bean through LocalDeleteMerger, while any other status emits the bean alone.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import app.velvitra.VelviTraNoteStore
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class UpdateBeanMapper(private val guids: Array<String>) : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(response: Any): Any {
        val bean = (response as UpdateDataBean)
        return if (bean.commonResponse.status == 11022) {
            VelviTraNoteStore().handleLocalNotes(guids.toList())
                    .zipWith(Observable.just(bean), LocalDeleteMerger)

        } else {
            Observable.just(bean)
        }
    }
}
