package com.evernote.ui.workspace.detail;

import com.evernote.client.AccountManager;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.FeatureFlags;

/**
 * Factory that builds a new WorkspaceDashboardLoader on every get() call; each dependency is
 * resolved from its provider at that moment, not cached here.
 */
public final class WorkspaceDetailAdapterProvider implements gn.b_2 {
    private final ho.a_2<AccountManager> accountManagerProvider;

    private final ho.a_2<AuthCookieManager> sessionHelperProvider;

    private final ho.a_2<z2.a_2> linkedInProvider;

    private final ho.a_2<z2.f_2> cardscanProvider;

    private final ho.a_2<FeatureFlags> featureFlagsProvider;

    public WorkspaceDetailAdapterProvider(ho.a_2<AccountManager> provider, ho.a_2<AuthCookieManager> provider2, ho.a_2<z2.a_2> provider3, ho.a_2<z2.f_2> provider4, ho.a_2<FeatureFlags> provider5) {
        this.accountManagerProvider = provider;
        this.sessionHelperProvider = provider2;
        this.linkedInProvider = provider3;
        this.cardscanProvider = provider4;
        this.featureFlagsProvider = provider5;
    }

    @Override
    public Object get() {
        // Argument order must match the WorkspaceDashboardLoader constructor; all five providers
        // are queried on each call.
        return new WorkspaceDashboardLoader(this.accountManagerProvider.get(), this.sessionHelperProvider.get(), this.linkedInProvider.get(), this.cardscanProvider.get(), this.featureFlagsProvider.get());
    }
}
