/*
 * Click handler for a rating card's dismiss control: it dismisses the card through the message
 * manager, using the card's callback and the account, then records an app-rater dismissed
 * analytics event.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;

class RatingDismissListener implements View.OnClickListener {

    final OverallRatingsCard.RatingCard card;
    final AppAccountInfo account;

    RatingDismissListener(OverallRatingsCard.RatingCard card, AppAccountInfo account) {
        this.card = card;
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        MessageManager.getInstance().dismissCard(account.getAccount(), card.callback, true);
        Tracker.trackEventWithExtras("app_rater", "dismissed_app_rater", "", null);
    }

}
