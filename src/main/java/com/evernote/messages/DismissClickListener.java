/*
 * Handles a tap on a stacked card's dismiss control: on the last card it marks the card type
 * COMPLETE and finishes the stack, otherwise it dismisses the current card through MessageManager,
 * shows the next one and records a message_dismissed event.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class DismissClickListener implements View.OnClickListener {

    final StackMessageCard stackedCard;

    DismissClickListener(StackMessageCard stackedCard) {
        this.stackedCard = stackedCard;
    }

    @Override
    public void onClick(final View v) {
        if (stackedCard.cardStack.isLastCard()) {
            MessageManager.getInstance().setCardState(stackedCard.cardType, MessageTypes.CardState.COMPLETE , false
            );
            stackedCard.cardStack.finish();
        } else {
            // Close this card; the next one will then be shown.
            MessageManager.getInstance().dismissCard(stackedCard.account, stackedCard.cardType, true);
            stackedCard.cardStack.showNext();

            Tracker.trackEvent("app_communication", stackedCard.currentCard.getId(), "message_dismissed", 0L);
        }
    }
}
