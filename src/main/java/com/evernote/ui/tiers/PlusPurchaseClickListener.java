/*
 * Handles the purchase button on the Plus tier summary by logging the tap and asking the display
 * fragment to open the billing period selection for Plus.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.auth.ServiceLevel;

class PlusPurchaseClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PlusPurchaseClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("mPlusTierSummaryListItem - purchase button clicked", null);
        fragment.showPeriodicitySelectionDialog(ServiceLevel.PLUS, true);
    }
}
