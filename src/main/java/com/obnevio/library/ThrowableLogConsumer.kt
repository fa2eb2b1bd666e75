/*
 * Error consumer that passes each throwable to Logger2.logChecked and does not rethrow it.
 */
package com.obnevio.library

import logging.Logger2

internal object ThrowableLogConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Logger2.logChecked(6, null, throwable, null)
    }
}
