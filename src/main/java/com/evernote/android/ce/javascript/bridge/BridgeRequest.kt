/*
 * Requests fed into CeJsBridge; the first Initialize script runs before any Command script.
 */
package com.evernote.android.ce.javascript.bridge

import app.bridge.BridgeCommandBase

sealed class BridgeRequest {
    data class Initialize(val initRequest: String?) : BridgeRequest()
    data class Command(val command: BridgeCommandBase) : BridgeRequest()
}
