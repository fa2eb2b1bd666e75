/*
 * Logs a throwable alongside the command it came from, for use as an RxJava error callback.
 */
package com.evernote.android.ce.javascript.bridge

import app.bridge.BridgeCommandBase
import io.reactivex.functions.Consumer
import logging.loge

class CommandFailureLogger<T>(val command: BridgeCommandBase) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        loge(t) { "Could not execute command :: $command" }
    }
}
