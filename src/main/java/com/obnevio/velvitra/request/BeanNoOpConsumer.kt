/*
 * A shared RxJava consumer that ignores each value passed to it, including null.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object BeanNoOpConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Do nothing
    }
}
