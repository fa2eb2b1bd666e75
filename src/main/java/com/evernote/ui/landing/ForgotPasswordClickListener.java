/*
 * Handles the forgot-password tap on the SSO login page. It sends an analytics event, validates
 * the typed email through InputValidator, and on success asks the fragment to reset the password.
 * Each failure kind from the validator maps to a snackbar on the fragment's container: an unknown
 * error, no network, or an invalid-input message.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.InputValidator;
import com.evernote.util.SnackbarUtils;
import com.obnevio.evertask.R;

class ForgotPasswordClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    ForgotPasswordClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracker.sendEvent("account", "bind_accounts", "google_openid_forgot_password", null);
        InputValidator.validateLogin(this.fragment.emailEditText.getText().toString(), new InputValidator.ValidationCallback() {

            @Override
            public void onSuccess(@Nullable String username, @Nullable String password) {
                ForgotPasswordClickListener.this.fragment.resetPassword(username, password);
            }

            @Override
            public void onNoAccount() {
                SnackbarUtils.showSnackbarOnView(ForgotPasswordClickListener.this.fragment.container, R.string.unknown_error, 0);
            }

            @Override
            public void onNoNetwork() {
                SnackbarUtils.showSnackbarOnView(ForgotPasswordClickListener.this.fragment.container, R.string.network_is_unreachable, 0);
            }

            @Override
            public void onInvalidInput() {
                // Unlike the other cases, which each show a single resource, the invalid-input
                // text joins two strings with a space.
                SnackbarUtils.showSnackbarFull(ForgotPasswordClickListener.this.fragment.container, ForgotPasswordClickListener.this.fragment.activity.getString(R.string.invalid_username_or_email) + " " + ForgotPasswordClickListener.this.fragment.activity.getString(R.string.please_try_again), null, null, 0);
            }
        });
    }
}
