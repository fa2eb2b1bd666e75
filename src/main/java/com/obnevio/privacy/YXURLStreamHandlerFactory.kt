/*
 * Supplies http and https URL stream handlers that build connections through OkHttp, but only once
 * there is an active account or the privacy flag is set. Until then each open returns null and
 * registers, once, a non-exported broadcast receiver that sets the flag when the agreement action
 * arrives. The volatile flag is shared by setPrivacyAgreed, that receiver and request threads,
 * while receiverRegistered is guarded by synchronizing on the factory. Every connection gets its
 * own client derived from one lazily built OkHttpClient, so connections share its pool and
 * dispatcher while each can carry its own proxy.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.evernote.Evernote
import com.evernote.util.AppComponents
import okhttp3.OkHttpClient
import okhttp3.internal.huc.OkHttpURLConnection
import okhttp3.internal.huc.OkHttpsURLConnection
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory

class YXURLStreamHandlerFactory : URLStreamHandlerFactory {

    /**
     * Built on the first allowed connection, not when the factory is created.
     */
    private val httpClientLazy: Lazy<OkHttpClient> = lazy {
        OkHttpClient.Builder().build()
    }

    /**
     * Read and written only inside synchronized(this), so one factory registers at most one
     * receiver.
     */
    private var receiverRegistered: Boolean = false
    @Volatile
    private var privacyAgreed: Boolean = false

    /** Set by [PrivacyAgreedReceiver] once the user has agreed. */
    fun setPrivacyAgreed(agreed: Boolean) {
        privacyAgreed = agreed
    }

    /**
     * Returning null for any other protocol lets URL fall back to its built-in handler for that
     * protocol.
     */
    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? {
        return if (protocol == "http" || protocol == "https") {
            object : URLStreamHandler() {

                override fun openConnection(url: URL): URLConnection? {
                    return openConnection2(url, null)
                }

                override fun openConnection(url: URL, proxy: Proxy): URLConnection? {
                    return openConnection2(url, proxy)
                }

                /**
                 * The check above fixes the protocol to http or https, so the else branch is not
                 * reached from this handler.
                 */
                override fun getDefaultPort(): Int = when (protocol) {
                    "http" -> 80
                    "https" -> 443
                    else -> throw AssertionError()
                }
            }
        } else {
            null
        }
    }

    /**
     * A null proxy, from the one-argument openConnection, leaves OkHttp to choose a proxy through
     * its proxy selector.
     */
    private fun openConnection2(url: URL, proxy: Proxy?): HttpURLConnection? {
        // 当已经有已登录用户，或者执行到此处时已同意隐私协议，则可继续网络请求
        if (AppComponents.accountManager().hasActiveAccount() || privacyAgreed) {
            return when (url.protocol) {
                "http" -> {
                    val client = httpClientLazy
                        .value
                        .newBuilder()
                        .proxy(proxy)
                        .build()
                    OkHttpURLConnection(url, client)
                }
                "https" -> {
                    val client = httpClientLazy
                        .value
                        .newBuilder()
                        .proxy(proxy)
                        .build()
                    OkHttpsURLConnection(url, client)
                }
                else -> throw IllegalArgumentException("Unexpected protocol: ${url.protocol}")
            }
        } else {
            // 当未同意隐私协议时注册广播接受器
            registerReceiver()
        }
        // Reached only when neither an active account nor the flag allowed the request.
        return null
    }

    private fun registerReceiver() {
        synchronized(this) {
            if (!receiverRegistered) {
                receiverRegistered = true
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        // Written on the main thread and read on request threads; the field is
                        // volatile, so requests that start after this write see the new value.
                        privacyAgreed = true
                    }
                }
                val filter = IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY")
                // From API 33 a receiver export flag is passed, and RECEIVER_NOT_EXPORTED limits
                // delivery to broadcasts from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Evernote.getAppContext().registerReceiver(
                        receiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                    )
                } else {
                    Evernote.getAppContext().registerReceiver(
                        receiver,
                        filter
                    )
                }
            }
        }
    }
}
