/*
 * Receives string commands from page scripts through a method exposed to the WebView and passes
 * them to an optional callback. Unknown commands, or a null callback, do nothing. For "upgrade",
 * the extra JSON is parsed into an UpgradeType first.
 */
package com.obnevio.supernote.paywall.view

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class PaywallBridge(
    /**
     * 页面事件回调
     */
    private var listener: PaywallCallback? = null
) {

    /**
     * Page scripts call this on a WebView background thread, not the main thread, so every
     * callback runs there too.
     */
    @JavascriptInterface
    fun handleJavascriptEvent(command: String, extra: String) {
        when (command) {
            "ready" -> {
                listener?.onReady()
            }
            "cancel" -> {
                listener?.cancel()
            }
            "freetrail" -> {
                listener?.onFreeTrial()
            }
            "upgrade" -> {
                val type = try {
                    Gson().fromJson(extra, UpgradeType::class.java)
                } catch (e: Throwable) {
                    // Any parse failure falls back to type 2 with an empty promo code, so
                    // onUpgrade still fires.
                    UpgradeType(2, "")
                }
                listener?.onUpgrade(type)
            }
        }
    }

    interface PaywallCallback {
        /**webview 准备好了*/
        fun onReady()
        /**笔记付费墙取消操作*/
        fun cancel()
        /**点击免费试用*/
        fun onFreeTrial()
        /**点击升级
         *
         * @param type UpgradeType?
         */
        fun onUpgrade(type: UpgradeType?)
    }

    @Keep
    data class UpgradeType constructor(
        @SerializedName("type") val type: Int?,
        @SerializedName("promoCode") val promoCode: String?,
    )
}
