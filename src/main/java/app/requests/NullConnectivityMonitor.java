package app.requests;

/** The monitor used without the network-state permission: it never reports a change. */
final class NullConnectivityMonitor implements ConnectivityMonitor {

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
  }
}
