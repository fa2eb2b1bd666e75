/*
 * Preference click handler that opens the notebook list for the stored account's business
 * counterpart. When the lookup finds no counterpart, it falls back to the stored account itself.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.AccountUtils;
import com.evernote.client.BaseAccount;

class NotebookAccountClickListener implements Preference.OnPreferenceClickListener {
    final NotebooksPreferenceFragment fragment;
    final BaseAccount account;

    NotebookAccountClickListener(NotebooksPreferenceFragment fragment, BaseAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Show the linked account's notebooks when there is one, else this account's
        BaseAccount olinkedAccount = AccountUtils.findBusinessCounterpart(this.account);
        if (null == olinkedAccount) {
            olinkedAccount = account;
        }

        NotebooksPreferenceFragment.showAccountNotebooks(fragment, olinkedAccount);
        // Returning true consumes the click, so the preference does nothing further with it.
        return true;
    }
}
