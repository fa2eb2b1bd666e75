/*
 * Logs that a command executed and ignores the emitted value, for use as an RxJava success
 * callback.
 */
package com.evernote.android.ce.javascript.bridge

import app.bridge.BridgeCommandBase
import io.reactivex.functions.Consumer
import logging.logi

class CommandExecutedLogger<T>(private val command: BridgeCommandBase) : Consumer<T> {
    override fun accept(t: T) {
        logi { "Command executed :: $command" }
    }
}
