/*
 * Shows the LinkedIn links for a card once a profile lookup finishes. With a profile and no error,
 * it makes the container visible and points the profile link at the stored profile id. It then
 * asks the social search manager whether the email and id are in a fresh cache. The connect link
 * is hidden when they are not cached, and otherwise gets a listener carrying a compact profile
 * string.
 */
package com.evernote.cardscan;

import android.view.View;

import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.obnevio.evertask.R;

import app.linkedin.LinkedInErrorInfo;
import app.linkedin.LinkedInProfile;

import java.util.Locale;

class LinkedInProfileCallback implements SocialSearchManager.LinkedInProfileCallback {
    @Override
    public void onProfile(LinkedInProfile profile, LinkedInErrorInfo error) {
        // Errors are only logged, and the container's visibility is left as it was.
        if (error != null) {
            CardscanBizCardView.LOG.warn(error.message, null);
            return;
        }
        if (profile == null) return;
        String profileId = profile.profileId;
        String headerName = profile.headerName;
        String headerValue = profile.headerValue;
        int distance = profile.distance;
        String profileUri;
        // The compact string needs all three header parts, or it is empty; id p1, header x, value
        // y and distance 2 give p1|x|y|2, with Locale.US keeping the digits in ASCII.
        if ((profileId == null) || (headerName == null) || (headerValue == null)) {
            profileUri = "";
        } else {
            profileUri = String.format(Locale.US, "%s|%s|%s|%d", profileId, headerName, headerValue, distance);
        }
        container.setVisibility(View.VISIBLE);
        View linkedInProfileLink = container.findViewById(R.id.cardscan_viewer_linkedin_profile_special);
        // The link gets the id passed to the constructor, not the profile's own id.
        linkedInProfileLink.setOnClickListener(new LinkedInProfileLinkListener(card, this.profileId));
        // the connect link only stays visible when the check succeeds
        String pid = profileUri;
        card.cardScanManager.getSocialSearchManager().checkFreshCacheAsync(profile.email, this.profileId, new SocialSearchManager.ContactCheckCallback() {
            @Override
            public void onResult(boolean isCached) {
                View linkedInConnectLink = container.findViewById(R.id.cardscan_viewer_linkedin_connect_special);
                if (!isCached) {
                    // This lookup goes through the card, while the else branch uses the view found
                    // in the container.
                    card.findViewById(R.id.cardscan_viewer_linkedin_connect_special).setVisibility(View.GONE);
                } else {
                    // need a special listener to send connection request
                    linkedInConnectLink.setOnClickListener(new LinkedInConnectListener(card, linkedInConnectLink, pid));
                }
            }
        });
    }

    final CardscanBizCardView card;
    final View container;

    final String profileId;

    LinkedInProfileCallback(CardscanBizCardView cardView, View containerView, String profileId) {
        card = cardView;
        container = containerView;
        this.profileId = profileId;
    }
}
