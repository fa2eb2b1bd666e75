package com.evernote.ui.templates.gallery;

import app.buildinfo.BuildChannel;
import app.ce.CeContentLoader;
import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.BaseAccount;
import env.ThemeSettings;
import jsbridge.JsBridge;

/**
 * Holds one provider per view model dependency and resolves them all on each get call.
 */
public final class TemplateGalleryViewModelFactory implements gn.b_2 {
    private final ho.a_2<BaseAccount> accountProvider;
    private final ho.a_2<BuildChannel> analyticsProvider;
    private final ho.a_2<JsBridge> jsBridgeProvider;
    private final ho.a_2<CeOpenLinkParser> openLinkParserProvider;
    private final ho.a_2<NoteData> noteDataProvider;
    private final ho.a_2<CeContentLoader> noteStoreProvider;
    private final ho.a_2<ThemeSettings> themeProvider;
    private final ho.a_2<TemplateGalleryConstants> templateProvider;

    /**
     * Parameter order differs from field order; each provider is mapped to its field by type, so
     * keep the assignments aligned when adding dependencies.
     */
    public TemplateGalleryViewModelFactory(ho.a_2<CeOpenLinkParser> provider, ho.a_2<BuildChannel> provider2, ho.a_2<CeContentLoader> provider3, ho.a_2<TemplateGalleryConstants> provider4, ho.a_2<JsBridge> provider5, ho.a_2<ThemeSettings> provider6, ho.a_2<BaseAccount> provider7, ho.a_2<NoteData> provider8) {
        this.openLinkParserProvider = provider;
        this.analyticsProvider = provider2;
        this.noteStoreProvider = provider3;
        this.templateProvider = provider4;
        this.jsBridgeProvider = provider5;
        this.themeProvider = provider6;
        this.accountProvider = provider7;
        this.noteDataProvider = provider8;
    }

    @Override
    public Object get() {
        // Argument order must match the TemplateGalleryViewModel constructor; every call builds a
        // fresh view model from freshly fetched providers.
        return new TemplateGalleryViewModel(this.openLinkParserProvider.get(), this.analyticsProvider.get(), this.noteStoreProvider.get(), this.templateProvider.get(), this.jsBridgeProvider.get(), this.themeProvider.get(), this.accountProvider.get(), this.noteDataProvider.get());
    }
}
