/*
 * A shared RxJava consumer that swallows any value it receives without effect.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object ThrowableDropConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Do nothing
    }
}
