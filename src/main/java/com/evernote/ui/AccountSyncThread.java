/*
 * Background thread that downloads promotions for one account off the UI thread, creating a new
 * PromoHandler on each run and passing true as the third argument.
 */
package com.evernote.ui;

import android.content.Context;

import com.evernote.client.BaseAccount;
import com.evernote.util.PromoHandler;

class AccountSyncThread extends Thread {
    final BaseAccount account;
    final Context context;

    AccountSyncThread(BaseAccount baseaccount, Context context1) {
        account = baseaccount;
        context = context1;
    }

    @Override
    public void run() {
        (new PromoHandler()).downloadPromos(account, context, true);
    }
}
