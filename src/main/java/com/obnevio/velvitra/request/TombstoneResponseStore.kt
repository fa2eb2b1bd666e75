/*
 * Stores each emitted TombstoneListResponse in the shared holder, overwriting the previous page,
 * so a completion action can read it.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class TombstoneResponseStore constructor(private val ref: Ref.ObjectRef<Any?>) :
    Consumer<TombstoneListResponse> {
    override fun accept(tombstoneResponse: TombstoneListResponse) {
        ref.element = tombstoneResponse
    }
}
