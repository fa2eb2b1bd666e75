/*
 * Dagger factory that builds a new AccountManager on each get() call from seven injected
 * providers. The providers hold no cached instance, so every call creates a fresh manager. The raw
 * Factory type means get() returns Object and callers must cast.
 */
package com.evernote.client;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.content.Context;

import com.evernote.messaging.ComponentSwitch;
import com.evernote.storage.StorageUtil;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.FileStorage;

import accountstore.AccountStore;
import notification.channel.ChannelRegistrar;

public final class SessionStateFactory implements Factory {
    /**
     * Each provider supplies exactly one AccountManager constructor argument. They are read only
     * in get(), never in the constructor.
     */
    private final Provider<Context> contextProvider;
    private final Provider<ComponentSwitch> componentSwitchProvider;
    private final Provider<StorageUtil> storageUtilProvider;
    private final Provider<AccountStore> accountDependencyProvider;
    private final Provider<ChannelRegistrar> channelRegistrarProvider;
    private final Provider<FileStorage> storagePathProvider;
    private final Provider<AuthCookieManager> authCookieManagerProvider;

    /**
     * Only stores the providers. No dependency is resolved until get() runs.
     */
    public SessionStateFactory(Provider<Context> contextProvider, Provider<ComponentSwitch> componentSwitchProvider, Provider<StorageUtil> storageUtilProvider, Provider<AccountStore> accountDependencyProvider, Provider<ChannelRegistrar> channelRegistrarProvider, Provider<FileStorage> storagePathProvider, Provider<AuthCookieManager> authCookieManagerProvider) {
        this.contextProvider = contextProvider;
        this.componentSwitchProvider = componentSwitchProvider;
        this.storageUtilProvider = storageUtilProvider;
        this.accountDependencyProvider = accountDependencyProvider;
        this.channelRegistrarProvider = channelRegistrarProvider;
        this.storagePathProvider = storagePathProvider;
        this.authCookieManagerProvider = authCookieManagerProvider;
    }

    @Override
    public Object get() {
        Provider<Context> contextProvider = this.contextProvider;
        Provider<ComponentSwitch> componentSwitchProvider = this.componentSwitchProvider;
        Provider<StorageUtil> storageUtilProvider = this.storageUtilProvider;
        Provider<AccountStore> accountDependencyProvider = this.accountDependencyProvider;
        Provider<ChannelRegistrar> channelRegistrarProvider = this.channelRegistrarProvider;
        Provider<FileStorage> storagePathProvider = this.storagePathProvider;
        Provider<AuthCookieManager> authCookieManagerProvider = this.authCookieManagerProvider;
        // Calls each provider once, passing the results in AccountManager's constructor order:
        // context, component switch, storage util, account store, channel registrar, file storage,
        // auth cookie manager.
        return new AccountManager((Context)contextProvider.get(), (ComponentSwitch)componentSwitchProvider.get(), (StorageUtil)storageUtilProvider.get(), (AccountStore)accountDependencyProvider.get(), (ChannelRegistrar)channelRegistrarProvider.get(), (FileStorage)storagePathProvider.get(), (AuthCookieManager)authCookieManagerProvider.get());
    }
}
