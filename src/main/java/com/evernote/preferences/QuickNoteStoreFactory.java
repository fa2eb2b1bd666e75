/*
 * Dagger factory that builds a new QuickNoteStore on each get call, passing the current Context
 * and AccountManager from the two injected providers. It keeps no instance of its own, so any
 * reuse of the store depends on the surrounding component.
 */
package com.evernote.preferences;

import android.content.Context;

import com.evernote.client.AccountManager;

public final class QuickNoteStoreFactory implements dagger.internal.Factory {

    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<AccountManager> accountManager;

    public QuickNoteStoreFactory(javax.inject.Provider<Context> context, javax.inject.Provider<AccountManager> accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }

    @Override
    public Object get() {
        return new QuickNoteStore(context.get(), accountManager.get());
    }
}
