/*
 * Discards any error passed in; null is accepted as well.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object NoopErrorConsumerC : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(t: Any?) {
        // errors are ignored
    }
}
