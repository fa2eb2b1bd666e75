/*
 * Dagger factory producing a WorkspaceDetailViewModel from a WorkspaceRepository, a BaseAccount, a
 * SyncManager, a workspace id String and an AnalyticsTracker. The providers are stored at
 * construction and only queried inside get().
 */
package com.evernote.ui.workspace.detail;

import com.evernote.client.BaseAccount;
import com.evernote.client.SyncManager;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.database.dao.WorkspaceRepository;

public final class WorkspaceDetailViewModelFactory implements dagger.internal.Factory<Object> {
    private final javax.inject.Provider<WorkspaceRepository> databaseDaoProvider;

    private final javax.inject.Provider<BaseAccount> accountProvider;

    private final javax.inject.Provider<SyncManager> noteStoreProvider;

    private final javax.inject.Provider<String> workspaceIdProvider;

    private final javax.inject.Provider<AnalyticsTracker> storageProvider;

    public WorkspaceDetailViewModelFactory(javax.inject.Provider<WorkspaceRepository> provider, javax.inject.Provider<BaseAccount> provider2, javax.inject.Provider<SyncManager> provider3, javax.inject.Provider<String> provider4, javax.inject.Provider<AnalyticsTracker> provider5) {
        this.databaseDaoProvider = provider;
        this.accountProvider = provider2;
        this.noteStoreProvider = provider3;
        this.workspaceIdProvider = provider4;
        this.storageProvider = provider5;
    }

    @Override
    public Object get() {
        // Builds a new view model on every call, resolving each provider at that moment in the
        // order the constructor expects; the String provider's value is passed as the fourth
        // argument.
        return new WorkspaceDetailViewModel(this.databaseDaoProvider.get(), this.accountProvider.get(), this.noteStoreProvider.get(), this.workspaceIdProvider.get(), this.storageProvider.get());
    }
}
