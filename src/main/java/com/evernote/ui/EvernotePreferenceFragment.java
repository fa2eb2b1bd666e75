/*
 * Base settings fragment for an EvernotePreferenceActivity: it gives the preference list side and
 * bottom padding with no divider, registers itself with the activity each time it resumes, and
 * resolves the account to use. The hosting activity is captured in onCreate, and the view and
 * resume steps rely on it.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import logging.Logger2;

public class EvernotePreferenceFragment extends PreferenceFragment {

    public static final Logger2 LOGGER = new Logger2("EvernotePreferenceFragment", null);

    protected EvernotePreferenceActivity activity;

    private ListView listView;

    /**
     * Looks in order at the host activity's account, the account named in the fragment arguments,
     * then the account manager's default.
     */
    protected @NonNull
    BaseAccount getAccount() {
        if (activity != null) {
            return activity.getAccount();
        }

        BaseAccount account = AppComponents.accountManager().getAccountFromBundle(getArguments());
        return account != null ? account : AppComponents.accountManager().getAccount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the host is any other activity type.
        activity = (EvernotePreferenceActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        applyListPadding(listView);
        return view;
    }

    protected void applyListPadding(ListView listView) {
        if (listView != null) {
            // Scrolled content may draw into the bottom padding instead of being clipped there.
            listView.setClipToPadding(false);
            // activity comes from onCreate, which runs before onCreateView.
            int sidePadding = activity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
            listView.setPadding(sidePadding, 0, sidePadding,
                    activity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.registerFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listView != null) {
            listView.setDivider(null);
        }
    }
}
