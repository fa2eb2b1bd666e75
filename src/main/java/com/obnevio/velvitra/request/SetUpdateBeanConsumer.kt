/*
 * Writes each response into the shared ref as an UpdateDataBean, so holders of that ref see the
 * latest value.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class SetUpdateBeanConsumer(private val ref: Ref.ObjectRef<UpdateDataBean?>) : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(response: Any?) {
        ref.element = response as UpdateDataBean?
    }

}
