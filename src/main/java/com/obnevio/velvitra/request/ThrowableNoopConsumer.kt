/*
 * Accepts any item and discards it; nothing reaches a callback.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

/**
 * 捕获异常
 */
class ThrowableNoopConsumer<T> : f_2<T> {

    override fun accept(t: T?) {
    }
}
