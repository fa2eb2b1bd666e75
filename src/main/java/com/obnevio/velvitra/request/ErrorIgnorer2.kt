/*
 * RxJava consumer that discards each received value without any side effect.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

internal object ErrorIgnorer2 : f_2<Any> {
    override fun accept(o: Any) = Unit
}
