/*
 * Second stage of showRegistrationPage, run once the inner pages exist. It copies the landing
 * fragment's email text into the chosen registration fragment: inner page 5 for a WeChat entry,
 * the regular registration fragment otherwise. It then moves focus and removes itself from the
 * state fragment, so it runs once.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class RegistrationPrefillCallback implements EvernoteFragmentPagerAdapter.InstantiationListener {

    final RegistrationPageCallback callback;

    RegistrationPrefillCallback(RegistrationPageCallback pageCallback) {
        callback = pageCallback;
    }

    @Override
    public void onAllCreated() {
        String str;
        if (callback.fromWechat) {
            RegistrationFragmentFromWechat fragment = (RegistrationFragmentFromWechat) callback.activity.getStateFragment().getPageFragment(5);
            str = callback.activity.getLandingFragment().getEmailText();
            TextView emailField = fragment.emailField;
            if (emailField != null) {
                emailField.setText(str);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_PREFILL_USERNAME", str);
                fragment.setArguments(bundle);
            }

            TextView emailField2 = fragment.emailField;
            if (emailField2 != null) {
                // The WeChat page focuses the email field. The regular page below focuses the
                // password field instead.
                emailField2.requestFocus();
            }
            callback.activity.getStateFragment().setPagerListener(null);

        } else {
            RegistrationFragment fragment = callback.activity.getRegistrationFragment();
            str = callback.activity.getLandingFragment().getEmailText();
            TextView emailField = fragment.emailField;
            if (emailField != null) {
                emailField.setText(str);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_PREFILL_USERNAME", str);
                fragment.setArguments(bundle);
            }
            EditText passwordField = fragment.passwordField;
            if (passwordField != null) {
                passwordField.requestFocus();
            }
            callback.activity.getStateFragment().setPagerListener(null);
        }
    }

    @Override
    public void onItemInstantiated(int position, Fragment fragment) {
    }

    @Override
    public void onAllInstantiated() {
    }
}
