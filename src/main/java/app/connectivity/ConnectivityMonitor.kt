/*
 * Reports whether the device has network connectivity as a stream of booleans. Each subscription
 * registers a default-network callback that emits true when a network becomes available and false
 * when it is lost. A one-off read of the active network's connected state is merged in.
 * Consecutive equal values are dropped.
 */
package app.connectivity

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableFromCallable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable

@TargetApi(Build.VERSION_CODES.N)
class ConnectivityMonitor(context: Context) : ConnectivityStatus {
  /**
   * Holds the application context rather than the passed one, so the monitor keeps no reference to
   * a shorter-lived component context.
   */
  private val context = context.applicationContext

  override fun observeConnectivity(): Observable<Boolean> {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Network callback events, combined with a one-off check of the active network.
    val observeConnectivity = RxJavaPlugins.onAssembly(ObservableCreate(ConnectivitySubscriber(cm)))
    // Runs once per subscription and gives a starting value even when no network exists, since in
    // that case the callback would emit nothing.
    val activeNetworkCheck =
      RxJavaPlugins.onAssembly(ObservableFromCallable(ActiveNetworkCheck(cm)))
    // The callback events and the one-off active-network result are merged, and
    // distinctUntilChanged drops repeated values so subscribers see only real changes.
    return observeConnectivity.mergeWith(activeNetworkCheck).distinctUntilChanged()
  }

  private class ConnectivitySubscriber(private val cm: ConnectivityManager) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
      val callback = ConnectivityCallback(emitter)
      // The cancellable is set before registering, so disposing the subscription always
      // unregisters this callback.
      emitter.setCancellable { cm.unregisterNetworkCallback(callback) }
      // registerDefaultNetworkCallback needs API 24, which matches the @TargetApi(N) on the class.
      cm.registerDefaultNetworkCallback(callback)
    }

    private class ConnectivityCallback(private val emitter: ObservableEmitter<Boolean>) : ConnectivityManager.NetworkCallback() {
      override fun onAvailable(network: Network) {
        emitter.onNext(true)
      }

      override fun onLost(network: Network) {
        emitter.onNext(false)
      }
    }
  }

  private class ActiveNetworkCheck(private val cm: ConnectivityManager) : Callable<Boolean> {
    override fun call(): Boolean {
      val activeNetwork = cm.activeNetworkInfo
      // A missing active network yields false instead of null.
      return activeNetwork?.isConnected
        ?: false
    }
  }
}
