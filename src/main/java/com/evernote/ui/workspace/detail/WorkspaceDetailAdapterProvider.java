/*
 * Dagger factory that builds a WorkspaceDashboardLoader from five injected providers: an
 * AccountManager, an AuthCookieManager, a Clock, an IdGenerator and FeatureFlags. The constructor
 * only stores the providers, and nothing is resolved until get() runs.
 */
package com.evernote.ui.workspace.detail;

import app.platform.time.Clock;
import app.platform.time.IdGenerator;
import com.evernote.client.AccountManager;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.FeatureFlags;

public final class WorkspaceDetailAdapterProvider implements dagger.internal.Factory<Object> {
    private final javax.inject.Provider<AccountManager> accountManagerProvider;

    private final javax.inject.Provider<AuthCookieManager> sessionHelperProvider;

    private final javax.inject.Provider<Clock> linkedInProvider;

    private final javax.inject.Provider<IdGenerator> cardscanProvider;

    private final javax.inject.Provider<FeatureFlags> featureFlagsProvider;

    public WorkspaceDetailAdapterProvider(javax.inject.Provider<AccountManager> provider, javax.inject.Provider<AuthCookieManager> provider2, javax.inject.Provider<Clock> provider3, javax.inject.Provider<IdGenerator> provider4, javax.inject.Provider<FeatureFlags> provider5) {
        this.accountManagerProvider = provider;
        this.sessionHelperProvider = provider2;
        this.linkedInProvider = provider3;
        this.cardscanProvider = provider4;
        this.featureFlagsProvider = provider5;
    }

    @Override
    public Object get() {
        // Each call resolves all five providers in constructor order and returns a new loader.
        // Whether the dependencies are shared across calls depends on how each provider is scoped.
        return new WorkspaceDashboardLoader(this.accountManagerProvider.get(), this.sessionHelperProvider.get(), this.linkedInProvider.get(), this.cardscanProvider.get(), this.featureFlagsProvider.get());
    }
}
