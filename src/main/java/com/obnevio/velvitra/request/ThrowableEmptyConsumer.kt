/*
 * Accepts items of any type and discards each one unused.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

class ThrowableEmptyConsumer<T> : f_2<T> {

    override fun accept(t: T?) {
    }
}
