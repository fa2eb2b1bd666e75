/*
 * Writes each UpdateDataBean item into the shared ref, overwriting the previous value, for a later
 * step to read.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class UpdateDataHolderConsumer(private val ref: Ref.ObjectRef<UpdateDataBean>):
        Consumer<Any?> {
    override fun accept(t: Any?) {
        ref.element = t as UpdateDataBean
    }
}
