package com.obnevio.task.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.evernote.Evernote
import com.obnevio.rxbus.RxBus

/**
 * Network state for the task screens: asks the connectivity service, and once registered posts an
 * [RxBusNetworkState] on RxBus whenever the default network comes or goes.
 */
object NetworkUtil {

    @Volatile
    private var registered = false

    private fun connectivityManager(): ConnectivityManager? =
        Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = connectivityManager() ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun isNetworkConnected(): Boolean = connectivityManager()?.activeNetwork != null

    /**
     * Registers the default-network callback once per process.
     */
    @JvmStatic
    fun register() {
        if (registered) return
        val cm = connectivityManager() ?: return
        registered = true
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                RxBus.getDefault().post(RxBusNetworkState(true))
            }

            override fun onLost(network: Network) {
                RxBus.getDefault().post(RxBusNetworkState(false))
            }
        })
    }
}
