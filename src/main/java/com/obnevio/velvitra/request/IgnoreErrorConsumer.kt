package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer as f_2

/**
 * Drops any error it receives without reporting it.
 */
class IgnoreErrorConsumer<T> : f_2<T> {

    override fun accept(t: T?) {
    }

}
