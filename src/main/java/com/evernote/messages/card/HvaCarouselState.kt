/*
 * Holds one carousel state; ACCEPTED and CLOSED are final, which the presenter's merger uses to
 * freeze the state.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageTypes

data class HvaCarouselState(val state: StateKind, val card: MessageTypes.CardType, val position: Int) {
    enum class StateKind(val finalState: Boolean) {
        ACCEPTED(true), CLOSED(true), TRANSITION(false)
    }
}
