package com.obnevio.velvitra.request

import xn.Consumer

/**
 * Ignores errors.
 */
internal object NoopErrorConsumerB : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(t: Any?) {
        // errors are ignored
    }
}
