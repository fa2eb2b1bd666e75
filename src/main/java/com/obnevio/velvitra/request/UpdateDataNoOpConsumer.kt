/*
 * A shared RxJava consumer that performs nothing for any item received.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object UpdateDataNoOpConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Do nothing
    }
}
