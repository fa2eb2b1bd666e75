/*
 * Pricing-tier click handler that asks the carousel activity to animate to the clicked tier,
 * instead of setting a pager index as the pager listener does.
 */
package com.evernote.ui;

import app.auth.ServiceLevel;

import com.evernote.ui.widget.NewPricingTierView;

class PricingTierSelectionListener implements NewPricingTierView.PricingTierClickListener {
    final NewTierCarouselActivity activity;

    PricingTierSelectionListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumClick() {
        final ServiceLevel serviceLevel = ServiceLevel.PREMIUM;
        activity.animateToTier(serviceLevel);
    }

    @Override
    public void onBasicClick() {
        final ServiceLevel serviceLevel = ServiceLevel.BASIC;
        activity.animateToTier(serviceLevel);
    }

    @Override
    public void onPlusClick() {
        final ServiceLevel serviceLevel = ServiceLevel.PLUS;
        activity.animateToTier(serviceLevel);
    }

    @Override
    public void onProClick() {
        final ServiceLevel serviceLevel = ServiceLevel.PRO;
        // Pro is passed here as a tier, while the pager listener maps it to the adapter's last
        // page.
        activity.animateToTier(serviceLevel);
    }
}
