/*
 * A shared RxJava consumer that drops any result it is given, null included.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object ResultNoOpConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Do nothing
    }
}
