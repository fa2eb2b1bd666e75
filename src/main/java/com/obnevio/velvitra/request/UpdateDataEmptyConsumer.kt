/*
 * Discards every item it is given without acting on it.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

class UpdateDataEmptyConsumer<T> : f_2<T> {

    override fun accept(t: T) {
    }
}
