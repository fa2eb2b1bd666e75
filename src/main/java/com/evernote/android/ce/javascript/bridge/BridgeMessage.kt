/*
 * Messages carried over the bridge: event and notification requests, plus value messages tagged
 * with an integer kind that CommandTypePredicate matches against a command id.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification

sealed class BridgeMessage {
    data class EventRequest(val kind: CeEvent) : BridgeMessage()
    data class NotificationRequest(val kind: CeNotification, val data: String) : BridgeMessage()

    sealed class ValueMessage<T>(val kind: Int, val value: T?) : BridgeMessage() {
        /**
         * Unit-typed with a null value, so only the kind carries information.
         */
        class VoidMessage(kind: Int) : ValueMessage<Unit>(kind, null)

        class FlagMessage(kind: Int, value: Boolean) : ValueMessage<Boolean>(kind, value)
        class BooleanMessage(kind: Int, value: Boolean) : ValueMessage<Boolean>(kind, value)
        class StringMessage(kind: Int, value: String?) : ValueMessage<String>(kind, value)
    }
}
