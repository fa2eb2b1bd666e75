/*
 * Click handler for one recharge price option, fixed to its position. It moves the selection from
 * the activity's selectedIndex to that position.
 */
package com.obnevio.wallet;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class RechargePriceClickListener implements View.OnClickListener {

    final WalletRechargeActivity activity;
    final int position;

    RechargePriceClickListener(final WalletRechargeActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Clicking the option that is already selected changes nothing and tracks nothing.
        if (activity.selectedIndex != position) {
            activity.setPriceSelected(true, position);
            // This still reads the old selectedIndex, so selectedIndex must only be updated after
            // this line.
            activity.setPriceSelected(false, activity.selectedIndex);
            activity.selectedIndex = position;
            // The tracked label is 1-based: position 0 is sent as "1".
            Tracker.trackEvent("recharge", "price", String.valueOf(position + 1), null);
        }
    }
}
