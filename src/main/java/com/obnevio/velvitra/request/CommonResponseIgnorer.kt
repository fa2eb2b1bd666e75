/*
 * RxJava consumer that ignores each emitted response; accept has no side effects.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

internal object CommonResponseIgnorer : f_2<Any> {
    override fun accept(o: Any) = Unit
}
