/*
 * Handles the purchase button on the Premium tier summary by logging the tap and asking the
 * display fragment to open the billing period selection for Premium.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.auth.ServiceLevel;

class PremiumPurchaseClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    PremiumPurchaseClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("mPremiumTierSummaryListItem - purchase button clicked", null);
        fragment.showPeriodicitySelectionDialog(ServiceLevel.PREMIUM, true);
    }
}
