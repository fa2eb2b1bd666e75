/*
 * When invoked, for example as a doOnSubscribe hook, it sends an ExecCommand action for its
 * command to the adapter bridge's outgoing consumer and ignores the Disposable.
 */
package com.evernote.android.ce.javascript.bridge

import app.bridge.BridgeCommandBase
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ExecCommandDispatcher(private val adapter: CeJsBridgeAdapter, private val command: BridgeCommandBase)  : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        adapter.bridge.outgoingRequestConsumer().accept(BridgeAction.ExecCommand(command))
    }
}
