package app.requests;

/**
 * Callbacks on this listener carry the connectivity state after a change.
 */
public interface ConnectivityMonitor extends Lifecycle2 {
  interface ConnectivityListener {
    void onConnectivityChanged(boolean isConnected);
  }
}
