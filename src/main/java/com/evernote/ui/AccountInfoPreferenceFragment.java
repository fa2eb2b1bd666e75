/*
 * Builds a two-row preference screen in code: a non-selectable row showing the account's email,
 * and a delete-account row whose clicks go to a DeleteAccountClickListener holding this fragment.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.client.AppAccountInfo;
import com.obnevio.evertask.R;

/**
 * The account settings screen: who is signed in and the entry to delete the account.
 */
public class AccountInfoPreferenceFragment extends EvernotePreferenceFragment {

    /**
     * Package-private keys under which the two rows are registered on the screen.
     */
    static final String KEY_EMAIL = "ACCOUNT_EMAIL";
    static final String KEY_DELETE_ACCOUNT = "DELETE_ACCOUNT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        Preference email = new Preference(getActivity());
        email.setKey(KEY_EMAIL);
        email.setTitle(R.string.email);
        AppAccountInfo info = getAccount().info();
        // When the account has no info, the summary is null and the row shows only its title.
        email.setSummary(info != null ? info.getEmail() : null);
        email.setSelectable(false);
        screen.addPreference(email);

        Preference delete = new Preference(getActivity());
        delete.setKey(KEY_DELETE_ACCOUNT);
        delete.setTitle(R.string.expunge_user);
        // The listener is given this fragment, so it can act on the same account.
        delete.setOnPreferenceClickListener(new DeleteAccountClickListener(this));
        screen.addPreference(delete);

        setPreferenceScreen(screen);
    }
}
