/*
 * Lifecycle-aware monitor whose nested listener is told whether the device is connected.
 */
package app.requests;

public interface ConnectivityMonitor extends com.bumptech.glide.manager.LifecycleListener {
  interface ConnectivityListener {
    void onConnectivityChanged(boolean isConnected);
  }
}
