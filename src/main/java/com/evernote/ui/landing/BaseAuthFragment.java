package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;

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

    /** True while the screen is in front, so a dialog can be shown at once. */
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

    /** Text of the sign-in button; minLength is the shortest profile name length shown. */
    public String getSignInButtonText(Context context, int minLength) {
        return context == null ? "" : context.getString(com.obnevio.evertask.R.string.sign_in);
    }

    /** Text of the create-account button. */
    public String getCreateAccountLabel(Context context, int minLength) {
        return context == null ? "" : context.getString(com.obnevio.evertask.R.string.create_account_caps);
    }
}
