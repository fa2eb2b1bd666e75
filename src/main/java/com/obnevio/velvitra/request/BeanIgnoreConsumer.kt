/*
 * A shared RxJava consumer that discards every value it receives, null included.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object BeanIgnoreConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Do nothing
    }
}
