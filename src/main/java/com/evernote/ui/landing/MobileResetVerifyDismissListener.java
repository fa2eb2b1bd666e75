package com.evernote.ui.landing;

import android.view.View;

/**
 * The toolbar's navigation button on the mobile reset-verification page: closes the page. It
 * allows state loss, so a tap after the state is saved still closes it.
 */
class MobileResetVerifyDismissListener implements View.OnClickListener {

    private final MobileResetVerifyFragment<?> fragment;

    MobileResetVerifyDismissListener(MobileResetVerifyFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissAllowingStateLoss();
    }
}
