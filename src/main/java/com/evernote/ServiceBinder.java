/*
 * One-method interface taking Context.bindService's arguments plus the context to bind from.
 */
package com.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface ServiceBinder {
  boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags);
}
