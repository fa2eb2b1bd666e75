/*
 * Starts the given intent if one is supplied, then always hands the broker activity's account to
 * the deep-link handler.
 */
package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.Evernote;

class StartActivityRunnable implements Runnable {
   final URIBrokerActivity activity;
   final Intent intent;

   StartActivityRunnable(URIBrokerActivity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   public void run() {
      if(this.intent != null) {
         this.activity.startActivity(this.intent);
      }

      Evernote.handleDeepLink(this.activity.getAccount());
   }
}
