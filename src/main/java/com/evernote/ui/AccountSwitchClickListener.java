/*
 * Click handler for one account row: a tap passes that row's account to the adapter's outer picker
 * activity through onAccountPicked.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.BaseAccount;

class AccountSwitchClickListener implements View.OnClickListener {
    final BaseAccount account;
    final AccountPickerActivity.AccountAdapter adapter;

    AccountSwitchClickListener(AccountPickerActivity.AccountAdapter aa, BaseAccount baseaccount) {
        adapter = aa;
        account = baseaccount;
    }

    @Override
    public void onClick(View view) {
        adapter.outer.onAccountPicked(account);
    }
}
