package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

/**
 * Provides a context-specific reference to the account and activity (usually the same Activity you're put in).
 *
 */
public class EnDialogFragment<T extends BetterFragmentActivity> extends DialogFragment {

    public T activity;

    /** The host activity (the same one as {@link #activity}; subclasses read it under this name). */
    protected T mActivity;

    public T getHostActivity() {
        return activity;
    }

    @Nullable
    private AppAccountProviderPlugin.ActiveAccountHost accountProvider;

    /**
     * Falls back to the current account when the host is not an account provider, which includes
     * the time before onAttach.
     */
    @NonNull
    public final BaseAccount getAccount() {
        if (accountProvider != null) {
            return accountProvider.getAccount();
        }
        return AppComponents.accountManager().getCurrentAccount();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (T) requireActivity();
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context is cast to both types; a host that is not a BetterFragmentActivity and
        // an ActiveAccountHost throws ClassCastException here.
        activity = (T) context;
        mActivity = activity;
        accountProvider = (AppAccountProviderPlugin.ActiveAccountHost) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (T) requireActivity();
        mActivity = activity;
    }
}
