/*
 * Click listener that replays the tier carousel animation with argument 0L, but only when the
 * carousel exists and the activity is not in selection mode.
 */
package com.evernote.ui;

import android.view.View;

class TierCarouselClickListener implements View.OnClickListener {
    final TierCarouselActivity activity;

    TierCarouselClickListener(TierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.landingTierCarousel != null) {
            if (!activity.inSelectionMode) {
                activity.landingTierCarousel.animateTiers(0L);
            }
        }
    }
}
