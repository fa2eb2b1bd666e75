/*
 * Builds a new WebViewVersionChecker on every get() call and passes the Context, WebViewCreator
 * and Scheduler taken from their providers at that moment. No result is cached, so two calls give
 * two checkers. Whether those checkers share a creator depends only on what the WebViewCreator
 * provider returns.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class WebViewGroupFactory implements Factory {

    private final Provider<Context> contextProvider;

    private final Provider<WebViewCreator> groupProvider;

    private final Provider<Scheduler> configProvider;

    public WebViewGroupFactory(Provider<Context> contextProvider, Provider<WebViewCreator> groupProvider, Provider<Scheduler> configProvider) {
        this.contextProvider = contextProvider;
        this.groupProvider = groupProvider;
        this.configProvider = configProvider;
    }

    @Override
    public Object get() {
        Provider<Context> context = contextProvider;
        Provider<WebViewCreator> group = groupProvider;
        Provider<Scheduler> config = configProvider;

        return new WebViewVersionChecker(context.get(), group.get(), config.get());
    }

}
