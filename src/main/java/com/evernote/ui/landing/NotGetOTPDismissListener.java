package com.evernote.ui.landing;

import android.view.View;

/** The "finish" button of the code-not-received dialog: closes the dialog. */
class NotGetOTPDismissListener implements View.OnClickListener {

    private final NotGetOTPFragment<?> fragment;

    NotGetOTPDismissListener(NotGetOTPFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissAllowingStateLoss();
    }
}
