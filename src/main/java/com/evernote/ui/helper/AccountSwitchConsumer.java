/*
 * Takes an Integer user ID and switches to that account when the switch applies, then starts the
 * pending intent and closes the broker activity.
 */
package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

class AccountSwitchConsumer implements io.reactivex.functions.Consumer<Object> {
   final Intent intent;
   final URIBrokerActivity activity;

   AccountSwitchConsumer(URIBrokerActivity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   public void accept(Object value) throws Exception {
      Integer userId = (Integer)value;
      BaseAccount currentAccount = AppComponents.accountManager().getCurrentAccount();
      BaseAccount targetAccount = AppComponents.accountManager().getAccountByUserId(userId);
      // The account is switched only when some activity is visible, the user ID matches a known
      // account, and that account differs from the current one.
      if(AppComponents.visibility().getVisibleActivity() != null && targetAccount != null && !currentAccount.equals(targetAccount)) {
         AppComponents.accountManager().activateAccount(targetAccount);
      }

      // The intent is started and the broker finished whether or not a switch happened.
      this.activity.startActivity(this.intent);
      this.activity.finish();
   }
}
