/*
 * A shared RxJava consumer that takes any item, null included, and does nothing.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object ThrowableNoOpConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Do nothing
    }
}
