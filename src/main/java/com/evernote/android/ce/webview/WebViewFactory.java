/*
 * Supplies a new ScheduledWebViewCreator, built from the current Context and Scheduler providers,
 * each time get() is called. Nothing is cached, so every call yields a separate instance.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class WebViewFactory implements Factory {

    private final Provider<Context> contextProvider;

    private final Provider<Scheduler> configProvider;

    public WebViewFactory(Provider<Context> contextProvider, Provider<Scheduler> configProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    @Override
    public Object get() {
        Provider<Context> context = contextProvider;
        Provider<Scheduler> config = configProvider;
        return new ScheduledWebViewCreator(context.get(), config.get());
    }

}
