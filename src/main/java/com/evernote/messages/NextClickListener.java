/*
 * Handles the next button on a stacked card: it always records action_taken_0 for the current
 * card, and when the stack has a callback it sets a StackedCardFlags flag for desktop-promo cards
 * 01 and 02 (saw_step_2 and saw_step_3) before advancing the stack.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class NextClickListener implements View.OnClickListener {

    final StackMessageCard stackedCard;

    NextClickListener(StackMessageCard stackedCard) {
        this.stackedCard = stackedCard;
    }

    @Override
    public void onClick(final View v) {
        Tracker.trackEvent("app_communication", stackedCard.currentCard.getId(), "action_taken_0", 0L);
        if (this.stackedCard.cardStack.getCallback() != null) {
            CardStack.CardStackItem currentCard = stackedCard.currentCard;

            StackMessageCard.logger.debug("nextPressed - stackCard id = " + currentCard.getId(), null);
            if ("and_desktopPromo_stacked_01".equals(currentCard.getId())) {
                StackedCardFlags.setFlag("saw_step_2");
            } else if ("and_desktopPromo_stacked_02".equals(currentCard.getId())) {
                StackedCardFlags.setFlag("saw_step_3");
            }
        }

        this.stackedCard.advanceCard();
    }

}
