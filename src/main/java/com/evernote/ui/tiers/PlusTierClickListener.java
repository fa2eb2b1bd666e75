/*
 * Handles a tap on the Plus tier summary item itself, rather than on its purchase button, by
 * opening the fragment's detailed feature list for Plus.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.auth.ServiceLevel;

class PlusTierClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PlusTierClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("mPlusTierSummaryListItem - onClick called", null);
        fragment.showDetailedFeatureList(ServiceLevel.PLUS);
    }
}
