/*
 * Refreshes the purchase views of the tier fragment at the given adapter index, doing nothing when
 * the adapter returns no fragment for it.
 */
package com.evernote.ui;

import com.evernote.ui.tiers.TierPurchasingFragment;

class TierFragmentRunnable implements Runnable {
    final NewTierCarouselActivity activity;
    final int index;

    TierFragmentRunnable(NewTierCarouselActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        TierPurchasingFragment fragment = (TierPurchasingFragment)activity.adapter.getFragment(index);
        if (fragment != null) {
            fragment.refreshPurchaseViews();
        }
    }
}
