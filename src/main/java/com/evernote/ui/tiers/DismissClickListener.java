/*
 * Handles the dismiss button of the tier display by logging the tap and asking the owning fragment
 * to finish its activity.
 */
package com.evernote.ui.tiers;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final MultiTierDisplayFragment fragment;

    DismissClickListener(MultiTierDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MultiTierDisplayFragment.LOG.debug("setOnClickListeners/mDismissButtonTextView - dismiss button clicked", null);
        fragment.finishActivity();
    }
}
