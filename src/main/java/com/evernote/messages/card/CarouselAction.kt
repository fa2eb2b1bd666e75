/*
 * Defines the three user actions a card carousel can emit, each carrying the card type and its
 * position.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageTypes

sealed class CarouselAction {
    data class Accept(val card: MessageTypes.CardType, val position: Int) : CarouselAction()
    data class Close(val card: MessageTypes.CardType, val position: Int) : CarouselAction()
    data class Next(val card: MessageTypes.CardType, val position: Int) : CarouselAction()
}
