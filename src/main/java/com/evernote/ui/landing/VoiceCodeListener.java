package com.evernote.ui.landing;

import android.view.View;

import app.login.LandingView;

/**
 * The "get a voice code" button of the code-not-received dialog: closes the dialog and hands back
 * to the page that asked for the code, through its LandingView hook (MobileCreateFragment sends the
 * code request again from it; the reset-password page closes its progress dialog).
 */
class VoiceCodeListener implements View.OnClickListener {

    private final NotGetOTPFragment<?> fragment;

    VoiceCodeListener(NotGetOTPFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LandingView listener = fragment.listener;
        fragment.dismissAllowingStateLoss();
        if (listener != null && listener.isActive()) {
            listener.hideGenericProgressDialog2();
        }
    }
}
