/*
 * Fixes the order of the five carousel cards, so that a pager position maps to a card type.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageTypes

object HvaCarouselCard2 {
    private val cards = listOf(
        MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD,
        MessageTypes.CardType.HVA_CAROUSEL_PHOTOS_LIBRARY_CARD,
        MessageTypes.CardType.HVA_CAROUSEL_DESKTOP_CARD,
        MessageTypes.CardType.HVA_CAROUSEL_CAMERA_CARD,
        MessageTypes.CardType.HVA_CAROUSEL_CLIP_CARD)

    /**
     * pos must be from 0 to getCount() - 1; any other value makes the list throw
     * IndexOutOfBoundsException.
     */
    fun getCard(pos: Int): MessageTypes.CardType = cards[pos]

    fun getCount(): Int = cards.size
}
