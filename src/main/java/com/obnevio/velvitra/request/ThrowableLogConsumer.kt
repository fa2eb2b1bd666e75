/*
 * A shared RxJava consumer that accepts any item and leaves it unused.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object ThrowableLogConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Do nothing
    }
}
