/*
 * Keeps the latest received item in beanRef, cast to UpdateDataBean, for later readers.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer as f_2

class UpdateDataHolderConsumer2<T>(private val beanRef: Ref.ObjectRef<UpdateDataBean?>) : f_2<T> {

    override fun accept(t: T?) {
        beanRef.element = t as UpdateDataBean?
    }
}
