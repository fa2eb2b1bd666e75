package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import edam.BootstrapInfo;

/**
 * Base of the sign-in screens (login, registration, reset password, two-factor...): typed access
 * to the host activity, the host's numbered dialogs, and the hooks the landing activity calls when
 * the bootstrap information, the keyboard or the split tests change.
 *
 * @param <T> the activity the screen runs in
 */
public abstract class BaseAuthFragment<T extends BetterFragmentActivity> extends EnDialogFragment<T> {

    /** The host activity, the same object as {@link #activity}. */
    public T mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @SuppressWarnings("unchecked")
    public T getHostActivity() {
        if (activity == null && getActivity() != null) {
            activity = (T) getActivity();
            mActivity = activity;
        }
        return activity;
    }

    /** True between onResume and onPause, so a login result may show its dialog at once. */
    protected volatile boolean mIsActive;

    /** Whether showing this fragment animates the transition. */
    protected boolean animateTransitions;

    /** The sign-in step was reached from the WeChat sign-in. */
    protected boolean fromWechat;

    public void setAnimateTransitions(boolean animate) {
        this.animateTransitions = animate;
    }

    /** Whether another sign-in step may replace this one (it is shown and attached). */
    public boolean isDismissible() {
        return isAdded() && !isRemoving();
    }

    public boolean isFromWechat() {
        return fromWechat;
    }

    public void setFromWechat(boolean fromWechat) {
        this.fromWechat = fromWechat;
    }

    /** Whether this page signs in through single sign-on (the SSO pages answer true). */
    protected boolean isSsoLogin() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
    }

    @Override
    public void onPause() {
        mIsActive = false;
        super.onPause();
    }

    // ---------------------------------------------------------------- password help

    /** Request code of the password update page opened for an account that must sign in again. */
    public static final int REQUEST_PASSWORD_UPDATE = 23123;

    /** Request code of the password reset page opened from the sign-in help. */
    public static final int REQUEST_PASSWORD_RESET = 1;

    /** Shows the screen where the user asks for a password reset e-mail. */
    protected void showForgotPassword() {
        if (activity instanceof AuthActivityHost) {
            ((AuthActivityHost) activity).showFragment(LandingActivity.RESET_FRAGMENT_TAG);
        }
    }

    /**
     * Opens the service's change-password page for {@code username}; the result comes back to
     * this fragment with {@link #REQUEST_PASSWORD_UPDATE}.
     */
    protected boolean launchPasswordUpdate(String username) {
        return openChangePasswordPage(username, REQUEST_PASSWORD_UPDATE);
    }

    /**
     * Opens the service's change-password page for {@code username}; the result comes back to
     * this fragment with {@link #REQUEST_PASSWORD_RESET}.
     */
    protected boolean showResetPassword(String username) {
        return openChangePasswordPage(username, REQUEST_PASSWORD_RESET);
    }

    private boolean openChangePasswordPage(String username, int requestCode) {
        if (activity == null || username == null) {
            return false;
        }
        try {
            String url = "https://" + BootstrapManager.getInstance().getServiceHost()
                    + "/Login.action?username=" + URLEncoder.encode(username, "UTF-8")
                    + "&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue";
            Intent intent = WebActivity.createIntent(activity, Uri.parse(url));
            startActivityForResult(intent, requestCode);
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    public boolean getCanShowDialogNow() {
        return isResumed() && activity != null && !activity.isFinishing();
    }

    public boolean isAttachedToActivity() {
        return isAdded() && activity != null && !activity.isFinishing();
    }

    // ---------------------------------------------------------------- dialogs

    /** The id range of this screen's dialogs; 0 when it has none. */
    public int getDialogId() {
        return 0;
    }

    /** Builds one of this screen's dialogs for the host's {@code betterShowDialog}. */
    public Dialog buildDialog(int id) {
        return null;
    }

    /** Builds one of this screen's dialogs for the host's {@code showDialog}. */
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    @SuppressWarnings("deprecation")
    public void showDialog(int id) {
        if (activity != null && !activity.isFinishing()) {
            activity.showDialog(id);
        }
    }

    @SuppressWarnings("deprecation")
    public void removeDialog(int id) {
        if (activity != null) {
            activity.removeDialog(id);
        }
    }

    public void betterShowDialog(int id) {
        if (activity != null) {
            activity.betterShowDialog(id);
        }
    }

    public void betterRemoveDialog(int id) {
        if (activity != null) {
            activity.betterRemoveDialog(id);
        }
    }

    // ---------------------------------------------------------------- hooks of the landing flow

    /** The host has become visible with this screen on top. */
    public void notifyVisible2() {
    }

    public void onBootstrapInfoReceived(BootstrapInfo info) {
    }

    public void onBootstrapError(String error) {
    }

    public void bootstrapInfoReceived(BootstrapInfo info) {
    }

    public void onBootstrapUpdated() {
    }

    public void showBootstrapInfo(BootstrapInfo info) {
    }

    public void showBootstrapError(String error) {
    }

    public void refreshBootstrapState() {
    }

    public void refreshSignupOptions() {
    }

    public void onSplitTestRefresh() {
    }

    public void onSoftKeyboardStateChanged(boolean visible) {
    }

    public void onDialogVisibilityChanged(boolean visible) {
    }

    /** The selected service profile changed; screens showing service-specific text update it. */
    public void refreshForProfile() {
    }

    /** The pager has scrolled this screen into view. */
    public void onPageShown() {
    }

    /** The title of this screen's page in the sign-in pager ({@code position} is its page). */
    public CharSequence getTitle(Context context, int position) {
        return "";
    }

    /** Text of the sign-in button; minLength is the shortest profile name length shown. */
    public String getSignInButtonText(Context context, int minLength) {
        return context == null ? "" : context.getString(com.obnevio.evertask.R.string.sign_in);
    }

    /** Text of the create-account button. */
    public String getCreateAccountLabel(Context context, int minLength) {
        return context == null ? "" : context.getString(com.obnevio.evertask.R.string.create_account_caps);
    }
}
