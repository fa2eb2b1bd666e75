/*
 * RxJava consumer that swallows each value it is given and does nothing else.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

internal object ErrorDiscardConsumer : f_2<Any> {
    override fun accept(o: Any) = Unit
}
