/*
 * Opens the tier carousel from the document search upsell. Premium is preselected and the search
 * feature is highlighted, and acceptance is tracked under the same context string used for the
 * launch.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import app.auth.ServiceLevel;

import com.evernote.client.tracker.Tracker;

/**
 * Click listener for Upsell Toast.
 */
class UpsellSearchClickListener implements View.OnClickListener
{
    UpsellSearchClickListener(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;

    @Override
    public void onClick(final View v) {
        Intent intent = TierCarouselActivity.createLaunchIntent(fragment.getAccount(), fragment.mActivity,
                true, ServiceLevel.PREMIUM, "ctxt_docSearch_sawFile"
        );
        // Must be added before the intent is started, since the carousel reads it from the launch
        // intent.
        TierCarouselActivity.addHighlightedFeatureToIntent(intent, "SEARCH");
        ((EvernoteFragmentActivity) fragment.mActivity).startActivity(intent);
        // The event is tracked only after the activity is started, using the tracker's default
        // category.
        Tracker.trackEvent(Tracker.getDefaultCategory(), "accepted_upsell", "ctxt_docSearch_sawFile");
    }
}
