/*
 * Consumer that ignores every item it receives, null included.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

class ThrowableDiscardConsumer<T> : f_2<T> {

    override fun accept(t: T?) {
    }
}
