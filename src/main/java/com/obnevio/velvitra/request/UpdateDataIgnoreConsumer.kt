/*
 * A shared RxJava consumer that ignores every update item passed to it.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object UpdateDataIgnoreConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Do nothing
    }
}
