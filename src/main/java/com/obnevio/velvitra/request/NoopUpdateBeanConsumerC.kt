/*
 * Takes any response value, null allowed, and simply discards it.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object NoopUpdateBeanConsumerC : Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(response: Any?) {
        // result is ignored
    }
}
