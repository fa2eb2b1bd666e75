/*
 * Takes each item and does nothing with it.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

class UpdateDataNoopConsumer<T> : f_2<T> {

    override fun accept(t: T) {
    }
}
