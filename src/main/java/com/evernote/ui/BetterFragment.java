package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

/**
 * Base of the app's fragments: keeps its host activity typed, reads the host's account and shows
 * its numbered dialogs (built by {@link #buildDialog(int)}) as child dialog fragments.
 *
 * @param <T> the activity type the fragment runs in
 */
public class BetterFragment<T extends BetterFragmentActivity> extends Fragment {

    /**
     * The host activity, set on attach.
     */
    public T mActivity;

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True once the fragment is detached from its activity.
     */
    public boolean mbIsExited = false;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mbIsExited = false;
        mActivity = (T) getHostActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mbIsExited = false;
    }

    @Override
    public void onDetach() {
        mbIsExited = true;
        super.onDetach();
    }

    /**
     * The activity the fragment is attached to, or null.
     */
    @SuppressWarnings("unchecked")
    public T getHostActivity() {
        FragmentActivity activity = getActivity();
        return (T) activity;
    }

    public boolean isAttachedToActivity() {
        return isAdded() && getActivity() != null && !mbIsExited;
    }

    /**
     * The account of the host screen, or the active account while the fragment has no host.
     */
    @NonNull
    public BaseAccount getAccount() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppAccountProviderPlugin.ActiveAccountHost) {
            return ((AppAccountProviderPlugin.ActiveAccountHost) activity).getAccount();
        }
        return AppComponents.accountManager().getActiveAccountOrDefault();
    }

    public void onActiveAccountChanged(@NonNull BaseAccount account) {
    }

    /**
     * Base of the ids of this fragment's dialogs.
     */
    public int getDialogId() {
        return 0;
    }

    /**
     * The name this fragment is logged and tracked under.
     */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    // ---------------------------------------------------------------- dialogs

    public void betterShowDialog(int id) {
        betterShowDialog(id, 0);
    }

    public void betterShowDialog(int id, int arg) {
        if (!isAdded() || mbIsExited) {
            return;
        }
        BetterActivity.BetterDialogFragment.show(getChildFragmentManager(), id, arg);
    }

    public void betterRemoveDialog(int id) {
        if (!isAdded()) {
            return;
        }
        BetterActivity.BetterDialogFragment.remove(getChildFragmentManager(), id);
    }

    public void betterRemoveAllDialogs() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        BetterActivity.BetterDialogFragment.removeAll(fm);
    }

    public Dialog buildDialog(int id, int arg) {
        return buildDialog(id);
    }

    /**
     * Builds dialog {@code id}; the default asks {@link #onCreateDialog(int)}.
     */
    public Dialog buildDialog(int id) {
        return onCreateDialog(id);
    }

    public Dialog onCreateDialog(int id) {
        return null;
    }

    public void onPrepareDialog(int id, Dialog dialog) {
    }
}
