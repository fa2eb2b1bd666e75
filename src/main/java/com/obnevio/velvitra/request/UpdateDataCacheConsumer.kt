/*
 * Stores each emitted UpdateDataBean in the shared ref, replacing any earlier one, so a later
 * completion action can read it.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class UpdateDataCacheConsumer(val ref: Ref.ObjectRef<UpdateDataBean>): Consumer<Any?> {
    override fun accept(t: Any?) {
        ref.element = t as UpdateDataBean
    }
}
