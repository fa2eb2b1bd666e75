package com.evernote.ui.workspace.detail;

import com.evernote.client.BaseAccount;
import com.evernote.client.SyncManager;
import com.evernote.database.dao.WorkspaceRepository;

/**
 * Factory that builds a new WorkspaceDetailViewModel on every get() call from the five providers.
 */
public final class WorkspaceDetailViewModelFactory implements gn.b_2 {
    private final ho.a_2<WorkspaceRepository> databaseDaoProvider;

    private final ho.a_2<BaseAccount> accountProvider;

    private final ho.a_2<SyncManager> noteStoreProvider;

    private final ho.a_2<String> workspaceIdProvider;

    private final ho.a_2<h8.a_2> storageProvider;

    public WorkspaceDetailViewModelFactory(ho.a_2<WorkspaceRepository> provider, ho.a_2<BaseAccount> provider2, ho.a_2<SyncManager> provider3, ho.a_2<String> provider4, ho.a_2<h8.a_2> provider5) {
        this.databaseDaoProvider = provider;
        this.accountProvider = provider2;
        this.noteStoreProvider = provider3;
        this.workspaceIdProvider = provider4;
        this.storageProvider = provider5;
    }

    @Override
    public Object get() {
        // The workspace id comes from a provider, so each view model receives whatever id that
        // provider yields at creation time.
        return new WorkspaceDetailViewModel(this.databaseDaoProvider.get(), this.accountProvider.get(), this.noteStoreProvider.get(), this.workspaceIdProvider.get(), this.storageProvider.get());
    }
}
