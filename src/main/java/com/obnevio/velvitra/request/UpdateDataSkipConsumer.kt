/*
 * Receives any item and discards it unused.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

class UpdateDataSkipConsumer<T> : f_2<T> {

    override fun accept(t: T) {
    }
}
