/*
 * Pricing-tier click handler that moves the carousel pager to the clicked tier's page, using the
 * tier's value minus one as the zero-based index.
 */
package com.evernote.ui;

import app.auth.ServiceLevel;

import com.evernote.ui.widget.NewPricingTierView;

class PricingTierPagerListener implements NewPricingTierView.PricingTierClickListener {
    final NewTierCarouselActivity activity;

    PricingTierPagerListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPremiumClick() {
        activity.pager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
    }

    @Override
    public void onBasicClick() {
        activity.pager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
    }

    @Override
    public void onPlusClick() {
        activity.pager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
    }

    @Override
    public void onProClick() {
        // Pro goes to the last page instead of a value-based index, so it follows the adapter's
        // page count.
        activity.pager.setCurrentItem(activity.pager.getAdapter().getCount() - 1);
    }
}
