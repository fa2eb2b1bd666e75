/*
 * Passes value messages whose kind equals the command id; for example, id 7 passes FlagMessage(7,
 * true).
 */
package com.evernote.android.ce.javascript.bridge

import app.bridge.BridgeCommandBase

class CommandTypePredicate(val command: BridgeCommandBase)  : io.reactivex.functions.Predicate<BridgeMessage.ValueMessage<*>> {
    override fun test(t: BridgeMessage.ValueMessage<*>): Boolean = command.id == t.kind
}
