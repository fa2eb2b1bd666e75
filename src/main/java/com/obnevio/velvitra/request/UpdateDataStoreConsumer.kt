/*
 * Saves each emitted UpdateDataBean into the shared ref so a later action sees the latest
 * response; the qualified this points to the same ref property.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class UpdateDataStoreConsumer(
    val ref: Ref.ObjectRef<UpdateDataBean>
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        this@UpdateDataStoreConsumer.ref.element = t as UpdateDataBean
    }
}
