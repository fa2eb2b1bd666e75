/*
 * Implements ServiceBinder by handing the call straight to Context.bindService and returning its
 * result.
 */
package com.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class ContextServiceBinder implements ServiceBinder {

  @Override
  public boolean bindService(Context context, Intent service, ServiceConnection conn, int flags) {
    return context.bindService(service, conn, flags);
  }
}
