/*
 * Keeps a cached connected flag that both onStart and the receiver write. The listener hears only
 * real flips, so repeated broadcasts with the same state stay silent. The registered flag pairs
 * onStart with onStop, making a second start or an unmatched stop a no-op.
 */
package app.requests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

/**
 * While started, follows the device's connectivity broadcasts and tells the listener when the
 * connected state changes.
 */
final class DefaultConnectivityMonitor implements ConnectivityMonitor {

  private final Context context;
  private final ConnectivityListener listener;
  private boolean connected;
  private boolean registered;

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(@NonNull Context ctx, Intent intent) {
      boolean wasConnected = connected;
      connected = isConnected(ctx);
      if (wasConnected != connected) {
        listener.onConnectivityChanged(connected);
      }
    }
  };

  DefaultConnectivityMonitor(@NonNull Context context, @NonNull ConnectivityListener listener) {
    // The application context is kept, so a receiver left registered cannot hold the caller's
    // activity.
    this.context = context.getApplicationContext();
    this.listener = listener;
  }

  @SuppressWarnings("deprecation")
  static boolean isConnected(@NonNull Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Without a ConnectivityManager, connected is assumed, as in the catch below.
    if (manager == null) {
      return true;
    }
    try {
      NetworkInfo info = manager.getActiveNetworkInfo();
      return info != null && info.isConnected();
    } catch (RuntimeException e) {
      // Without a readable state, connected is assumed so requests are not held back.
      return true;
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onStart() {
    if (registered) {
      return;
    }
    // The state is read before registering, so the first broadcast is compared with a current
    // value, not a stale one.
    connected = isConnected(context);
    try {
      context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      registered = true;
    } catch (SecurityException e) {
      // When registration is refused, registered stays false, so onStop skips unregisterReceiver.
      registered = false;
    }
  }

  @Override
  public void onStop() {
    if (!registered) {
      return;
    }
    context.unregisterReceiver(receiver);
    registered = false;
  }

  @Override
  public void onDestroy() {
  }
}
