/*
 * A singleton Throwable consumer that swallows every error passed to it without acting.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
    }
}
