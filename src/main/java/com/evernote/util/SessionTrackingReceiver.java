/*
 * Receives a broadcast that names a calling package in the packageName extra and records an event
 * for it on the shared SessionTracker. A missing extra, an empty package name or an absent tracker
 * is logged and ignored, and any exception from recording is caught and logged, so the receiver
 * never throws.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class SessionTrackingReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    String action = intent.getAction();
    Log.d("SessionTrackingReceiver", "onReceive() action=" + action);

    Bundle bundle = intent.getExtras();
    if (bundle != null && bundle.containsKey("packageName")) {
      try {
        String callingPackageName = bundle.getString("packageName");
        if (TextUtils.isEmpty(callingPackageName)) {
          Log.e("SessionTrackingReceiver", "Package name is empty");
          return;
        }
        SessionTracker tracker = SessionTracker.getInstance();
        // A null tracker drops the event; nothing is kept for a later attempt.
        if (tracker == null) {
          Log.e("SessionTrackingReceiver", "EDAMUsage is null");
          return;
        }
        tracker.recordEvent(callingPackageName);
      } catch (Exception e) {
        Log.e("SessionTrackingReceiver", "error updating session count", e);
      }
    } else {
      Log.e("SessionTrackingReceiver",
          "no extra, must include EXTRA_CALLING_APP_PACKAGE_NAME extra");
    }
  }
}
