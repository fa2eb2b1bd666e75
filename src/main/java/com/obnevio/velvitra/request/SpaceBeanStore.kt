/*
 * Consumer that records each emitted SpaceBean in a shared Ref, so later code can read the most
 * recent result.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer as f_2

internal class SpaceBeanStore(private val ref: Ref.ObjectRef<SpaceBean>) : f_2<Any> {
    override fun accept(o: Any) {
        val b = o as SpaceBean
        ref.element = b
    }
}
