/*
 * Handles the previous button on a stacked card: it records a prev event for the current card and,
 * when the stack has a callback, sets saw_message for desktop-promo card 02 or saw_step_2 for card
 * 03, then calls showNextIfAvailable on the stacked card.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class PreviousClickListener implements View.OnClickListener {

    final StackMessageCard stackedCard;

    PreviousClickListener(StackMessageCard stackedCard) {
        this.stackedCard = stackedCard;
    }

    @Override
    public void onClick(final View v) {
        Tracker.trackEvent("app_communication", stackedCard.currentCard.getId(), "prev", 0L);
        if (stackedCard.cardStack.getCallback() != null) {
            CardStack.CardStackItem currentCard = stackedCard.currentCard;
            StackMessageCard.logger.debug("previousPressed - stackCard id = " + currentCard.getId(), null);
            if ("and_desktopPromo_stacked_02".equals(currentCard.getId())) {
                StackedCardFlags.setFlag("saw_message");
            } else if ("and_desktopPromo_stacked_03".equals(currentCard.getId())) {
                StackedCardFlags.setFlag("saw_step_2");
            }
        }

        this.stackedCard.showNextIfAvailable();
    }

}
