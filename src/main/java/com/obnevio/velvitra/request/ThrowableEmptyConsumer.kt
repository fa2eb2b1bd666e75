package com.obnevio.velvitra.request

import xn.f_2

/**
 * Error consumer that does nothing.
 */
class ThrowableEmptyConsumer<T> : f_2<T> {

    override fun accept(t: T?) {
    }
}
