/*
 * Chooses a connectivity monitor by whether ACCESS_NETWORK_STATE is granted, logging the choice at
 * debug level.
 */
package app.requests;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/** Default factory for building connectivity monitors. */
public class DefaultConnectivityMonitorFactory implements ConnectivityMonitorFactory {
  @NonNull
  @Override
  public ConnectivityMonitor build(
      @NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener) {
    // The log text says the monitor cannot be registered without this permission, so the
    // permission alone decides which monitor is built.
    boolean hasAccessNetworkStatePermission =
        ContextCompat.checkSelfPermission(context, permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED;
    // The message is built and written only when debug logging is enabled for the
    // ConnectivityMonitor tag.
    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
      String result =
          hasAccessNetworkStatePermission
              ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor"
              : "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor";
      Log.d("ConnectivityMonitor", result);
    }
    // A granted permission gives DefaultConnectivityMonitor; otherwise NullConnectivityMonitor is
    // returned.
    return hasAccessNetworkStatePermission
        ? new DefaultConnectivityMonitor(context, listener)
        : new NullConnectivityMonitor();
  }
}
