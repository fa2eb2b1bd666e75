/*
 * RxJava consumer that syncs each emitted remote notebook by its guid. It uses the service,
 * context, account and session captured at construction, and passes true as the final argument to
 * syncNotebook.
 */
package com.evernote.client;

import android.content.Context;

import app.remote.RemoteNotebook;
import io.reactivex.functions.Consumer;

class SyncResultHandler implements Consumer {
    final SyncService service;
    final Context context;
    final BaseAccount account;
    final EvernoteSession session;

    SyncResultHandler(final SyncService service, Context context, BaseAccount account, EvernoteSession session) {
        this.service = service;
        this.context = context;
        this.account = account;
        this.session = session;
    }
    @Override
    public void accept(Object o) throws Exception {
        this.service.syncNotebook(this.context, this.account, this.session, ((RemoteNotebook)o).getGuid(), true);
    }
}
