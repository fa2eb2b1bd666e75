/*
 * Runs the password-reset step of the sign-in flow as a dialog fragment and turns reset-password
 * results into a success snackbar or an error dialog. handleResetPasswordResult reads a status
 * code from the result intent and picks the outcome. Dialog state lives on the host activity
 * (message, current dialog ID, show-later flag), so a dialog requested while this fragment is
 * inactive is only flagged for later. buildDialog then builds the progress and error dialogs by
 * ID. onResume and onDestroy set and clear this fragment as the activity's current fragment.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.evertask.R;

import logging.Logger2;
/**
 * The host type must be an activity that also fills the auth, bootstrap and login-navigation
 * roles, since methods from those roles are called on `activity`.
 */
public class MobileResetVerifyFragment<T extends BetterFragmentActivity & AuthActivityHost & BootstrapHost & LoginPageNavigator>
        extends BaseAuthFragment<T> implements ResetPasswordResultHandler, View.OnClickListener {

    protected static final Logger2 LOG = new Logger2("MobileResetVerifyFragment", null);

    private View captchaButton;

    /**
     * Kept across onCreateView calls so the inflated layout is reused rather than inflated again.
     */
    protected ViewGroup contentView;

    @Override
    public Dialog buildDialog(int dialogID) {
        switch (dialogID) {
            // progress dialog
            case 1651:
                return activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
            // reset password error dialog
            case 1652:
                // Falls back to the generic error text when no message was stored, so the dialog
                // never shows a null body.
                if (activity.msDialogMessage == null) {
                    activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                }
                return activity.buildErrorDialog(
                        activity.getString(R.string.reset_password_error),
                        activity.msDialogMessage, activity.getString(R.string.ok), false);
        }

        return null;
    }

    /**
     * Records the message and dialog ID on the activity first, so the dialog can be rebuilt later;
     * it is shown now only if the fragment is active, otherwise the activity is flagged to show it
     * later.
     */
    protected void showErrorDialog(String error) {
        activity.msDialogMessage = error;
        activity.mCurrentDialog = 1652;
        if (this.mIsActive) {
            activity.betterShowDialog(1652);
        } else {
            activity.mShouldShowDialog = true;
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        int resetStatus = bundle.getInt("status", 0);

        if (resetStatus == 1) {
            synchronized (this) {
                try {
                    SnackbarUtils.showSnackbarOnView(activity.getRootView(), R.string.password_reset_success, 0);
                    // Dismisses only while attached and while the activity is not finishing; any
                    // exception from the snackbar or the dismiss is logged, not thrown.
                    if (!isDetached() && !activity.isFinishing()) {
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    LOG.error("Could not dismiss dialog", e);
                }
            }
        } else if (resetStatus == 3) {
            showErrorDialog(bundle.getString("error"));
        } else {
            // With several profiles the same deferral logic runs with dialog ID 1653 instead of
            // 1652.
            if (LoginFragment.hasMultipleProfiles()) {
                activity.mCurrentDialog = 1653;
                activity.msDialogMessage = bundle.getString("error");
                if (this.mIsActive) {
                    activity.betterShowDialog(1653);
                } else {
                    activity.mShouldShowDialog = true;
                }
            } else {
                // show regular dialog
                showErrorDialog(bundle.getString("error"));
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.contentView == null) {
            this.contentView = (ViewGroup)inflater.inflate(R.layout.landing_mobile_reset_verify_fragment, container, false);
        }

        // The toolbar's dismiss listener receives this fragment.
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        ToolbarUtils.setToolbarTitleRes(this.activity,
                toolbar, R.string.forgot_password, new MobileResetVerifyDismissListener(this));

        captchaButton = contentView.findViewById(R.id.landing_generate_captcha);
        captchaButton.setOnClickListener(this);

        getDialog().setTitle(R.string.forgot_password_q);

        return this.contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.activity.setCurrentFragment(null);
        LOG.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/forgetPassword");
        // Pairs with onDestroy, which sets the current fragment back to null.
        this.activity.setCurrentFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
