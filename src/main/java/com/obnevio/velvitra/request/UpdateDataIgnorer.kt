/*
 * RxJava consumer that ignores each emitted update result and has no side effects.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

internal object UpdateDataIgnorer : f_2<Any> {
    override fun accept(o: Any) = Unit
}
