/*
 * Dagger factory that builds a new CeContentLoader on every get() call, taking a fresh
 * DownloadRemoteCeApi and Uri from its two providers each time.
 */
package app.ce;

import android.net.Uri;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadExecutorProvider implements Factory {
    private final Provider<DownloadRemoteCeApi> requestProvider;

    private final Provider<Uri> uriProvider;

    public DownloadExecutorProvider(
        final Provider<DownloadRemoteCeApi> requestProvider,
        final Provider<Uri> uriProvider) {
        this.requestProvider = requestProvider;
        this.uriProvider = uriProvider;
    }

    @Override
    public Object get() {
        return new CeContentLoader(this.requestProvider.get(), this.uriProvider.get());
    }
}
