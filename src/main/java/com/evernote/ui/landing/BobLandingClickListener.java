package com.evernote.ui.landing;

import android.view.View;

/**
 * The landing page's "sign in with the Yinxiang app" button: opens that app's authorization page
 * through the landing activity.
 */
class BobLandingClickListener implements View.OnClickListener {

    private final BobLandingFragment<?> fragment;

    BobLandingClickListener(BobLandingFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        BobLandingFragment.onEvernoteAuthorizeClicked(fragment);
    }
}
