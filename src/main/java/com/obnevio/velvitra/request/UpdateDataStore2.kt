/*
 * Consumer that keeps the latest emitted UpdateDataBean in a shared Ref for later steps to read.
 * Each emission overwrites the previous value.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer as f_2

internal class UpdateDataStore2(private val ref: Ref.ObjectRef<UpdateDataBean>) : f_2<Any> {
    override fun accept(o: Any) {
        val b = o as UpdateDataBean
        ref.element = b
    }
}
