/*
 * Copies every received response, cast to UpdateDataBean, into the ref's element, overwriting any
 * earlier value.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class SetUpdateBeanConsumerB(private val ref: Ref.ObjectRef<UpdateDataBean?>) : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(response: Any?) {
        ref.element = response as UpdateDataBean?
    }
}
