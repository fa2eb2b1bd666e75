/*
 * Resolves a notebook GUID to the effective user ID of the account that owns it, blocking until
 * the notebook-account lookup emits its first account.
 */
package com.evernote.ui.helper;

import com.evernote.client.AccountUtils;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import java.util.concurrent.Callable;

class AccountLookupCallable implements Callable {
   final String guid;

   AccountLookupCallable(URIBrokerActivity activity, String guid) {
      this.guid = guid;
   }

   public Object call() throws Exception {
      // blockingFirst waits on the calling thread, so call() should run off the main thread.
      BaseAccount account = (BaseAccount)AppComponents.defaultAccount().notebooks().observeNotebookAccount(this.guid).blockingFirst();
      return AccountUtils.getEffectiveUserId(account);
   }
}
