/*
 * RxJava consumer that ignores whatever it receives; accept always returns Unit.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

internal object ErrorIgnorer : f_2<Any> {
    override fun accept(o: Any) = Unit
}
