/*
 * RxJava consumer that receives any value and ignores it.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

internal object SilentErrorConsumer : f_2<Any> {
    override fun accept(o: Any) = Unit
}
