/*
 * Dagger factory that builds a new ConnectivityMonitor from the provided Context on every get()
 * call.
 */
package app.connectivity

import android.content.Context
import dagger.internal.Factory
import javax.inject.Provider

class ConnectivityMonitorFactory(private val contextProvider: Provider<Context>) : Factory<ConnectivityMonitor> {
  override fun get() = ConnectivityMonitor(contextProvider.get())
}
