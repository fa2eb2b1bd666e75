/*
 * Accepts any value, null included, and does nothing with it.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object NoopErrorConsumer : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(t: Any?) {
        // errors are ignored
    }
}
