/*
 * Back button handler for the landing screen that forwards to onBackPressed. It ignores any tap
 * that ClickThrottle reports as a double tap, so back isn't triggered twice.
 */
package com.evernote.ui.landing;

import android.view.View;

import auth2.ClickThrottle;

class LandingBackClickListener implements View.OnClickListener {
    final LandingActivityV7 activity;

    LandingBackClickListener(LandingActivityV7 landingActivityV7) {
        this.activity = landingActivityV7;
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isDoubleTap()) {
            this.activity.onBackPressed();
        }
    }
}
