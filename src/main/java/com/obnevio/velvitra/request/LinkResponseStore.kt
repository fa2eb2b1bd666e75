/*
 * Consumer that saves each emitted GenerateLinkResponseBean into a shared Ref for a later
 * completion action to read. Each new emission replaces the previous one.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer as f_2

internal class LinkResponseStore(private val ref: Ref.ObjectRef<GenerateLinkResponseBean>) : f_2<Any> {
    override fun accept(o: Any) {
        val b = o as GenerateLinkResponseBean
        ref.element = b
    }
}
