/*
 * RxJava consumer that ignores each emitted SpaceBean; accept does nothing.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

internal object SpaceBeanIgnorer : f_2<Any> {
    override fun accept(o: Any) = Unit
}
