/*
 * When the row is clicked, the stored profile id becomes a view intent started from the card
 * view's context. An id that begins with "http" is used as the whole address, and any other id
 * becomes the id query parameter of the profile page URL.
 */
package com.evernote.cardscan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the LinkedIn profile of a business card's person in the browser when the profile row is
 * clicked.
 */
class LinkedInProfileLinkListener implements View.OnClickListener {

    final CardscanBizCardView card;
    final String profileId;

    LinkedInProfileLinkListener(CardscanBizCardView cardView, String profileId) {
        this.card = cardView;
        this.profileId = profileId;
    }

    @Override
    public void onClick(View view) {
        // A null or empty id does nothing, so no intent is ever built with an empty parameter.
        if (profileId == null || profileId.isEmpty()) {
            return;
        }
        Uri uri = profileId.startsWith("http")
                ? Uri.parse(profileId)
                : Uri.parse("https://www.linkedin.com/profile/view").buildUpon().appendQueryParameter("id", profileId).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The view's context need not be an activity, and starting an activity from any other
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            card.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CardscanBizCardView.LOG.warn("no browser for " + uri, null);
        }
    }
}
