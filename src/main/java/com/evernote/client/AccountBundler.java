/*
 * Saves an account into a Bundle as its effective user id. Restores it by looking that id up in
 * the account manager, and falls back to the default account when the lookup returns null.
 */
package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.util.AppComponents;

public class AccountBundler implements Bundler<BaseAccount> {
    @Override
    @NonNull
    public BaseAccount get(@NonNull String str, @NonNull Bundle bundle) {
        // Integer.MIN_VALUE is the default read when the key is absent.
        BaseAccount account = AppComponents.accountManager().getAccount(bundle.getInt(str, Integer.MIN_VALUE));
        return account == null ? AppComponents.accountManager().getDefaultAccount() : account;
    }

    @Override
    public void put(@NonNull String str, @NonNull BaseAccount baseAccount, @NonNull Bundle bundle) {
        bundle.putInt(str, AccountUtils.getEffectiveUserId(baseAccount));
    }
}
