/*
 * Accepts any response, null included, and drops it without action.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object NoopUpdateBeanConsumer : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(response: Any?) {
        // result is ignored
    }
}
