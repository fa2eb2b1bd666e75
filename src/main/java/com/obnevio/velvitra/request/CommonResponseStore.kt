/*
 * Consumer that stores each emitted CommonResponseBean in a shared Ref, so code that runs after
 * the stream can read it. A later emission overwrites an earlier one.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer as f_2

internal class CommonResponseStore(private val ref: Ref.ObjectRef<CommonResponseBean>) : f_2<Any> {
    override fun accept(o: Any) {
        val b = o as CommonResponseBean
        ref.element = b
    }
}
