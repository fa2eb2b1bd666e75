/*
 * Preference click handler that opens the notebook list for the stored account's personal
 * counterpart. When the lookup returns null, it uses the stored account itself.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.AccountUtils;
import com.evernote.client.BaseAccount;

class NotebookCommunityClickListener implements Preference.OnPreferenceClickListener {
    final NotebooksPreferenceFragment fragment;
    final BaseAccount account;

    NotebookCommunityClickListener(NotebooksPreferenceFragment fragment, BaseAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Show the linked account's notebooks when there is one, else this account's
        BaseAccount olinkedAccount = AccountUtils.findPersonalCounterpart(this.account);
        if (null == olinkedAccount) {
            olinkedAccount = account;
        }

        NotebooksPreferenceFragment.showAccountNotebooks(fragment, olinkedAccount);
        // True tells the preference framework that the click was handled here.
        return true;
    }
}
