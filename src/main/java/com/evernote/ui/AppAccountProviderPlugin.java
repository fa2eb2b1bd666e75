package com.evernote.ui;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import io.reactivex.disposables.Disposable;

/**
 * Keeps the account a screen works on: taken from the screen's intent (or the active account),
 * attached to every intent the screen starts, and, for hosts that listen, moved along with the
 * active account when the user switches.
 */
public class AppAccountProviderPlugin<T extends AppAccountProviderPlugin.ActiveAccountHost> {

    /**
     * A screen that works on one account.
     */
    public interface ActiveAccountHost {

        @NonNull
        BaseAccount getAccount();

        /**
         * Whether the screen follows switches of the active account.
         */
        boolean isListeningToAccountChanges();

        void onActiveAccountChanged(@NonNull BaseAccount account);
    }

    private final T host;

    @Nullable
    private BaseAccount account;

    /**
     * True while this screen shows the active account, so an account switch moves it along.
     */
    private boolean active = true;

    @Nullable
    private Disposable accountChanges;

    public AppAccountProviderPlugin(T host) {
        this.host = host;
    }

    /**
     * Reads the account the starting intent names (without one the active account is used) and
     * starts following switches of the active account.
     */
    public void onCreate(@Nullable Intent intent) {
        if (accountChanges == null) {
            accountChanges = AppComponents.accountManager().observeActiveUserChanges()
                    .subscribe(new AccountProviderConsumer(this));
        }
        BaseAccount fromIntent = intent == null ? null : AppComponents.accountManager().getAccountFromIntent(intent);
        if (fromIntent != null) {
            setAccount(fromIntent, fromIntent.equals(AppComponents.accountManager().getActiveAccountOrDefault()));
        } else if (account == null) {
            setAccount(AppComponents.accountManager().getActiveAccountOrDefault(), true);
        }
    }

    /**
     * A new intent that names another account switches the screen to it.
     */
    public void onNewIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        BaseAccount fromIntent = AppComponents.accountManager().getAccountFromIntent(intent);
        if (fromIntent != null && !fromIntent.equals(account)) {
            setAccount(fromIntent, fromIntent.equals(AppComponents.accountManager().getActiveAccountOrDefault()));
            host.onActiveAccountChanged(fromIntent);
        }
    }

    public void onDestroy() {
        if (accountChanges != null) {
            accountChanges.dispose();
            accountChanges = null;
        }
    }

    @NonNull
    public BaseAccount getAccount() {
        if (account == null) {
            account = AppComponents.accountManager().getActiveAccountOrDefault();
        }
        return account;
    }

    public void setAccount(@NonNull BaseAccount account, boolean isActive) {
        this.account = account;
        this.active = isActive;
    }

    /**
     * Puts this screen's account on an outgoing intent, unless the intent already names one.
     */
    public void attachAccountToIntent(@Nullable Intent intent) {
        if (intent == null || AppComponents.accountManager().getAccountFromIntent(intent) != null) {
            return;
        }
        AppComponents.accountManager().addAccountExtraToIntent(intent, getAccount());
    }

    /**
     * Called for each switch of the active account. A listening host that shows the active account
     * follows it; the host is told only when the UI should refresh.
     */
    void onAccountChanged(@Nullable BaseAccount newAccount, boolean shouldRefreshUI) {
        if (newAccount == null || !active || !host.isListeningToAccountChanges()) {
            return;
        }
        if (newAccount.equals(account)) {
            return;
        }
        account = newAccount;
        if (shouldRefreshUI) {
            host.onActiveAccountChanged(newAccount);
        }
    }
}
