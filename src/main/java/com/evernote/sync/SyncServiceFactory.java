/*
 * A dependency-injection factory whose get builds a new TemporaryTokenProvider on each call. It
 * uses the current values of three providers: a BootstrapClient, an account and a tn.z_2 value.
 */
package com.evernote.sync;

import userstore.BootstrapClient;

import com.evernote.client.BaseAccount;

public final class SyncServiceFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<BootstrapClient> serviceProvider;

    private final javax.inject.Provider<BaseAccount> accountProvider;

    private final javax.inject.Provider<tn.z_2> clientProvider;

    public SyncServiceFactory(javax.inject.Provider<BootstrapClient> serviceProvider, javax.inject.Provider<BaseAccount> accountProvider, javax.inject.Provider<tn.z_2> clientProvider) {
        this.serviceProvider = serviceProvider;
        this.accountProvider = accountProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public Object get() {
        // Nothing is cached; each call asks all three providers again, in constructor argument
        // order.
        return new TemporaryTokenProvider(serviceProvider.get(), accountProvider.get(), clientProvider.get());
    }
}
