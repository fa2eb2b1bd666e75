/*
 * Takes each item, including null, and does nothing with it.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

/**
 * 捕获异常
 */
class ThrowableSkipConsumer<T> : f_2<T> {

    override fun accept(t: T?) {
    }
}
