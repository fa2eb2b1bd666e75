/*
 * RxJava consumer that accepts any emitted value and discards it, leaving the stream unchanged.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

internal object BooleanIgnorer : f_2<Any> {
    override fun accept(o: Any) = Unit
}
