package com.evernote.preferences;

import android.content.Context;

import com.evernote.client.AccountManager;

public final class QuickNoteStoreFactory implements gn.b_2 {

    private final ho.a_2<Context> context;
    private final ho.a_2<AccountManager> accountManager;

    public QuickNoteStoreFactory(ho.a_2<Context> context, ho.a_2<AccountManager> accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }

    @Override
    public Object get() {
        // Each call builds a new QuickNoteStore from the current context and account manager
        // values, so nothing is cached here.
        return new QuickNoteStore(context.get(), accountManager.get());
    }
}
