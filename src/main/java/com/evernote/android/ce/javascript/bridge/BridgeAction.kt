/*
 * Actions sent outward from the bridge: do nothing, or execute a wrapped command.
 */
package com.evernote.android.ce.javascript.bridge

import app.bridge.BridgeCommandBase

sealed class BridgeAction {
    object NoOpAction : BridgeAction()
    data class ExecCommand(val command: BridgeCommandBase) : BridgeAction()
}
