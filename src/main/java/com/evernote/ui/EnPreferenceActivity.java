/*
 * Base preference activity that keeps the current account and passes it on to the activities it
 * starts. The account starts as the account manager's current account and is replaced through
 * setAccount, which also updates AppAccountProviderPlugin. Each overridden start method has the
 * plugin attach the account to its Intents before the platform starts them. onNewIntent hands the
 * incoming Intent to the plugin first, and permission results go to PermissionManager before the
 * default handling.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.permission.PermissionManager;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import logging.Logger2;

/**
 * Preference activity super class.
 */
public class EnPreferenceActivity extends AppCompatPreferenceActivity implements AppAccountProviderPlugin.ActiveAccountHost {

    protected static final Logger2 LOGGER = Logger2.of(EnPreferenceActivity.class);

    /**
     * Read when the activity is constructed, so it holds the manager's current account until
     * setAccount replaces it.
     */
    @NonNull
    private BaseAccount mAccount = AppComponents.accountManager().getCurrentAccount();

    private final AppAccountProviderPlugin<EnPreferenceActivity> mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);

    @NonNull
    @Override
    public final BaseAccount getAccount() {
        return mAccount;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        // Reports that this activity listens for account changes, yet onActiveAccountChanged does
        // nothing here, leaving any reaction to subclasses.
        return true;
    }

    @Override
    public void onActiveAccountChanged(@NonNull BaseAccount newAccount) {

    }

    /**
     * Support multi-account
     */

    @Override
    @CallSuper
    protected void onNewIntent(Intent intent) {
        // The plugin sees the new Intent before the base class handles it.
        mAccountProviderPlugin.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void setAccount(@NonNull BaseAccount account, boolean isActive) {
        // The field is set first, so getAccount already returns the new account while the plugin
        // updates.
        mAccount = account;
        mAccountProviderPlugin.setAccount(account, isActive);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Every Intent in the batch gets the account, not only the first one.
        for (Intent intent : intents) {
            mAccountProviderPlugin.attachAccountToIntent(intent);
        }

        super.startActivities(intents, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        mAccountProviderPlugin.attachAccountToIntent(intent);

        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode, Bundle options) {
        mAccountProviderPlugin.attachAccountToIntent(intent);

        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, Bundle options) {
        mAccountProviderPlugin.attachAccountToIntent(intent);

        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
