package com.obnevio.velvitra.request

import app.share3.VelviTraNote
import io.reactivex.functions.Consumer

/**
 * Wraps a note handler as a Consumer.
 * */
internal class ConsumerAdapter(private val callback: (velviTraShareNote: VelviTraNote) -> Unit) : Consumer<Any> {
    /**
     * The value must be a VelviTraNote.
     */
    @Throws(Exception::class)
    override fun accept(t: Any) {
        callback(t as VelviTraNote)
    }
}
