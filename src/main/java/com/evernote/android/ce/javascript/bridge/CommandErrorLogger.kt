/*
 * Logs a throwable together with the command that failed, for use as an RxJava error callback.
 */
package com.evernote.android.ce.javascript.bridge

import app.bridge.BridgeCommandBase
import io.reactivex.functions.Consumer
import logging.loge

class CommandErrorLogger<T>(val command: BridgeCommandBase) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        loge(t) { "Could not execute command :: $command" }
    }
}
