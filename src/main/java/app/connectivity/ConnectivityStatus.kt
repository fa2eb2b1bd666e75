package app.connectivity

import io.reactivex.Observable

/**
 * Implementations emit true while connected and false otherwise.
 */
interface ConnectivityStatus {
  /**
   * Observe network connectivity.
   *
   * @return an observable issuing boolean events based on network connectivity, true means there
   * is connectivity and false means there is no connectivity.
   */
  fun observeConnectivity(): Observable<Boolean>
}
