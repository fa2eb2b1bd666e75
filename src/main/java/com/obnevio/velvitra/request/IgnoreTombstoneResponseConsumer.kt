/*
 * A singleton that accepts a TombstoneListResponse and discards it without storing it in any
 * holder.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import io.reactivex.functions.Consumer

internal object IgnoreTombstoneResponseConsumer : Consumer<TombstoneListResponse> {
    override fun accept(tombstoneResponse: TombstoneListResponse) {
    }
}
