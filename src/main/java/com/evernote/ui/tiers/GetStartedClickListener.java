package com.evernote.ui.tiers;

import android.app.Activity;
import android.view.View;

/**
 * The "Get started" button of the purchase confirmation: the user goes on with the app, so the
 * confirmation closes with RESULT_OK.
 */
class GetStartedClickListener implements View.OnClickListener {

    private final TierSuccessConfirmationActivity activity;

    GetStartedClickListener(TierSuccessConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
