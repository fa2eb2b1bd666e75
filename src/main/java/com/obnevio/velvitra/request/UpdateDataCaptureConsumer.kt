/*
 * Stores each received item into beanRef as an UpdateDataBean; later items overwrite earlier ones.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer as f_2

class UpdateDataCaptureConsumer<T>(private val beanRef: Ref.ObjectRef<UpdateDataBean?>) : f_2<T> {

    override fun accept(t: T?) {
        // An item that is not an UpdateDataBean throws ClassCastException here.
        beanRef.element = t as UpdateDataBean?
    }
}
