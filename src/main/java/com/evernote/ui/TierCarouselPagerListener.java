/*
 * Maps a tier click on the pricing view to a pager page. The page index is the service level's
 * value minus one, so a level with value 3 selects page 2.
 */
package com.evernote.ui;

import app.auth.ServiceLevel;

import com.evernote.ui.widget.PricingTierView;

class TierCarouselPagerListener implements PricingTierView.OnTierClickListener
{
    final TierCarouselActivity carouselActivity;

    TierCarouselPagerListener(TierCarouselActivity carouselActivity) {
        this.carouselActivity = carouselActivity;
    }

    @Override
    public void onPremiumSelected() {
        // This assumes the pager's pages are ordered by service level value, starting from the
        // level with value 1.
        carouselActivity.pager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);
    }

    @Override
    public void onBasicSelected() {
        carouselActivity.pager.setCurrentItem(ServiceLevel.BASIC.getValue() - 1);
    }

    @Override
    public void onPlusSelected() {
        carouselActivity.pager.setCurrentItem(ServiceLevel.PLUS.getValue() - 1);
    }
}
