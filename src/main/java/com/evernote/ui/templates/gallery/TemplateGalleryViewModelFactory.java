/*
 * Dagger factory that builds a new TemplateGalleryViewModel on each get call from eight injected
 * providers. The constructor only stores the providers, and nothing is resolved until get runs. At
 * that point each provider is asked for its value, and the results go straight into the view model
 * constructor.
 */
package com.evernote.ui.templates.gallery;

import app.buildinfo.BuildChannel;
import app.ce.CeContentLoader;
import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.BaseAccount;
import feature.TemplateFeature;
import editor.EditorManager;

public final class TemplateGalleryViewModelFactory implements dagger.internal.Factory<Object> {
    private final javax.inject.Provider<BaseAccount> accountProvider;
    private final javax.inject.Provider<BuildChannel> analyticsProvider;
    private final javax.inject.Provider<EditorManager> editorManagerProvider;
    private final javax.inject.Provider<CeOpenLinkParser> openLinkParserProvider;
    private final javax.inject.Provider<NoteData> noteDataProvider;
    private final javax.inject.Provider<CeContentLoader> noteStoreProvider;
    private final javax.inject.Provider<TemplateFeature> templateFeatureProvider;
    private final javax.inject.Provider<TemplateGalleryConstants> templateProvider;

    /**
     * Parameters arrive in view model argument order, not field order. The field names do not
     * follow their types: analyticsProvider holds the BuildChannel provider, noteStoreProvider the
     * CeContentLoader one and templateProvider the TemplateGalleryConstants one.
     */
    public TemplateGalleryViewModelFactory(javax.inject.Provider<CeOpenLinkParser> provider, javax.inject.Provider<BuildChannel> provider2, javax.inject.Provider<CeContentLoader> provider3, javax.inject.Provider<TemplateGalleryConstants> provider4, javax.inject.Provider<EditorManager> provider5, javax.inject.Provider<TemplateFeature> provider6, javax.inject.Provider<BaseAccount> provider7, javax.inject.Provider<NoteData> provider8) {
        this.openLinkParserProvider = provider;
        this.analyticsProvider = provider2;
        this.noteStoreProvider = provider3;
        this.templateProvider = provider4;
        this.editorManagerProvider = provider5;
        this.templateFeatureProvider = provider6;
        this.accountProvider = provider7;
        this.noteDataProvider = provider8;
    }

    @Override
    public Object get() {
        // Provider values are fetched in this fixed order on every call, one per constructor
        // argument.
        return new TemplateGalleryViewModel(this.openLinkParserProvider.get(), this.analyticsProvider.get(), this.noteStoreProvider.get(), this.templateProvider.get(), this.editorManagerProvider.get(), this.templateFeatureProvider.get(), this.accountProvider.get(), this.noteDataProvider.get());
    }
}
