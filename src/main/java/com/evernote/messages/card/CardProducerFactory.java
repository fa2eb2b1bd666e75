/*
 * A Dagger factory that builds a new HvaCarouselPresenter on every get() call. Each call pulls one
 * instance from each of its four injected providers at that moment rather than caching any of
 * them.
 */
package com.evernote.messages.card;

import com.evernote.AppPreferences;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.MessageManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CardProducerFactory implements Factory<HvaCarouselPresenter> {
    private final Provider<BaseAccount> accountInfoProvider;
    private final Provider<MessageManager> cardManagerProvider;
    private final Provider<AnalyticsTracker> trackerProvider;
    private final Provider<AppPreferences.TimestampPref> userConfigProvider;

    /**
     * The preference provider comes third and the tracker fourth, which is the same order get()
     * passes them to the presenter constructor.
     */
    public CardProducerFactory(Provider<BaseAccount> provider, Provider<MessageManager> provider2, Provider<AppPreferences.TimestampPref> provider3, Provider<AnalyticsTracker> provider4) {
        this.accountInfoProvider = provider;
        this.cardManagerProvider = provider2;
        this.userConfigProvider = provider3;
        this.trackerProvider = provider4;
    }

    @Override
    public HvaCarouselPresenter get() {
        return new HvaCarouselPresenter(this.accountInfoProvider.get(), this.cardManagerProvider.get(), this.userConfigProvider.get(), this.trackerProvider.get());
    }
}
