package com.evernote.sync;

import bootstrap.BootstrapClient;

import com.evernote.client.BaseAccount;

public final class SyncServiceFactory implements gn.b_2 {
    private final ho.a_2<BootstrapClient> serviceProvider;

    private final ho.a_2<BaseAccount> accountProvider;

    private final ho.a_2<tn.z_2> clientProvider;

    public SyncServiceFactory(ho.a_2<BootstrapClient> serviceProvider, ho.a_2<BaseAccount> accountProvider, ho.a_2<tn.z_2> clientProvider) {
        this.serviceProvider = serviceProvider;
        this.accountProvider = accountProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public Object get() {
        // Builds a new TemporaryTokenProvider from the three providers on every call.
        return new TemporaryTokenProvider(serviceProvider.get(), accountProvider.get(), clientProvider.get());
    }
}
