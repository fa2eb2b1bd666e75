/*
 * Adapts an Rx account-change stream to the plugin: each emitted item is cast to
 * AppAccountChangedEvent, and its current account and refresh flag go to onAccountChanged.
 */
package com.evernote.ui;

import com.evernote.client.AppAccountChangedEvent;

import io.reactivex.functions.Consumer;

class AccountProviderConsumer implements Consumer {
    final AppAccountProviderPlugin plugin;

    AccountProviderConsumer(AppAccountProviderPlugin appaccountproviderplugin) {
        plugin = appaccountproviderplugin;
    }

    @Override
    public void accept(Object obj) throws Exception {
        AppAccountChangedEvent appaccountchangedevent;
        // Throws ClassCastException if the stream emits anything else.
        appaccountchangedevent = (AppAccountChangedEvent) obj;
        plugin.onAccountChanged(appaccountchangedevent.getCurrentAccount(), appaccountchangedevent.getShouldRefreshUI());
    }

}
