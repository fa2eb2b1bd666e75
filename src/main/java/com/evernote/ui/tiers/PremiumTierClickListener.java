/*
 * Handles a tap on the Premium tier summary item itself, rather than on its purchase button, by
 * opening the fragment's detailed feature list for Premium.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.auth.ServiceLevel;

class PremiumTierClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PremiumTierClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("mPremiumTierSummaryListItem - onClick called", null);
        fragment.showDetailedFeatureList(ServiceLevel.PREMIUM);
    }
}
