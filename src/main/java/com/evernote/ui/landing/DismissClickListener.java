/*
 * Click handler that closes the SSO login fragment with dismissAllowingStateLoss, which still
 * works after the activity's state has been saved.
 */
package com.evernote.ui.landing;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    DismissClickListener(SSOLoginFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public void onClick(View v) {
        this.fragment.dismissAllowingStateLoss();
    }
}
