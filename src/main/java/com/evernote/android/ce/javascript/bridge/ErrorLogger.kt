/*
 * Passes each Rx error it receives to logE; used as a shared doOnError callback.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.functions.Consumer
import logging.logE
object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logE(t)
    }
}
