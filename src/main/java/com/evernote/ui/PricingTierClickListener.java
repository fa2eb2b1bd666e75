/*
 * On click, calls animateTiers with 0 on the landing tier carousel. It does this only when the
 * carousel exists and the activity is not in selection mode.
 */
package com.evernote.ui;

import android.view.View;

class PricingTierClickListener implements View.OnClickListener
{
    final NewTierCarouselActivity activity;

    PricingTierClickListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (null != activity.landingTierCarousel && !activity.inSelectionMode) {
            activity.landingTierCarousel.animateTiers(0L);
        }
    }
}
