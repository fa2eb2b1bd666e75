package com.evernote.ui;

import android.view.View;

import app.auth.ServiceLevel;

/**
 * A tap on the carousel's landing view moves on to choosing a tier, starting at the one the pager
 * shows.
 */
class LandingRootClickListener implements View.OnClickListener {
    final NewTierCarouselActivity activity;

    LandingRootClickListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.inSelectionMode || activity.pager == null) {
            return;
        }
        // Pager pages count from 0; service levels start at Basic = 1.
        ServiceLevel level = ServiceLevel.findByValue(activity.pager.getCurrentItem() + 1);
        if (level != null) {
            activity.animateToTier(level);
        }
    }
}
