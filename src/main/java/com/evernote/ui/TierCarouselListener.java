/*
 * Listener for the pricing tier cards in the carousel. Each of the three selection callbacks calls
 * animateToTier on the activity with one fixed ServiceLevel: PREMIUM, BASIC or PLUS.
 */
package com.evernote.ui;

import com.evernote.ui.widget.PricingTierView;

import app.auth.ServiceLevel;

/**
 * 套餐卡片的点击事件，切换到所选套餐
 */
class TierCarouselListener implements PricingTierView.OnTierClickListener {
    final TierCarouselActivity activity;

    TierCarouselListener(TierCarouselActivity tierCarouselActivity) {
        this.activity = tierCarouselActivity;
    }

    @Override // com.evernote.ui.widget.PricingTierView.OnTierClickListener
    public void onPremiumSelected() {
        this.activity.animateToTier(ServiceLevel.PREMIUM);
    }

    @Override // com.evernote.ui.widget.PricingTierView.OnTierClickListener
    public void onBasicSelected() {
        this.activity.animateToTier(ServiceLevel.BASIC);
    }

    @Override // com.evernote.ui.widget.PricingTierView.OnTierClickListener
    public void onPlusSelected() {
        this.activity.animateToTier(ServiceLevel.PLUS);
    }
}
