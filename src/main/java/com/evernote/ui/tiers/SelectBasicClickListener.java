/*
 * Handles the Select Basic button. It records the choice through the fragment's tracking and
 * logging helpers, then opens the tier success confirmation screen for the Basic level.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.auth.ServiceLevel;

class SelectBasicClickListener implements View.OnClickListener {

    final TierExplanationFragment fragment;

    SelectBasicClickListener(TierExplanationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        TierExplanationFragment.LOG.debug("configureCallToActionButtons - Select Basic button clicked", null);
        fragment.trackPlanSelected("selected_basic_expanded");
        fragment.logTierSelection("select_basic", "selected_basic");

        // No internal SKU is passed for Basic, so the SKU extra is null, while the fragment's
        // offer code is carried into the confirmation intent.
        fragment.startActivityForResult(
                TierSuccessConfirmationActivity.createIntent(fragment.mActivity, fragment.getAccount(),
                        ServiceLevel.BASIC, null, fragment.mCommerceOfferCode),
                34215);
    }
}
