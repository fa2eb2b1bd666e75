/*
 * Finds the device's WebView version once and shares it. It reads the Chrome/ token from a
 * throwaway WebView's user agent, falls back to the WebView package's versionName, and parses out
 * the major number.
 */
package com.evernote.android.ce.webview

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.webkit.WebView
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single

class WebViewVersionChecker(private val context: Context, private val webViewCreator: WebViewCreator,
                                            private val mainThreadScheduler: Scheduler) {
    /**
     * Built on first access and cached, so the probe WebView is created and parsed only once and
     * later subscribers get the same result.
     */
    private val lazyVersionSingle: Single<WebViewVersion> by lazy {
        val packageNameSingle = Maybe.fromCallable<PackageInfo> { getWebViewPackageInfo() }
                .map { it.versionName }.toSingle()
        val userAgentSingle = webViewCreator.createWebView().observeOn(mainThreadScheduler).map {
            // finally destroys the probe WebView even if reading the user agent throws.
            val ua = try { it.settings.userAgentString } finally { it.destroy() }
            val startIndex = ua.indexOf("Chrome/")
            if (startIndex >= 0) {
                val endIndex = ua.indexOf(" ", startIndex)
                // For example, "... Chrome/74.0.3729.157 Mobile ..." yields 74.0.3729.157. Any
                // failure in this step, such as no Chrome/ token, switches to the package version.
                val ver = ua.substring(startIndex + "Chrome/".length, endIndex)
                ver
            } else {
                throw IllegalArgumentException("Couldn't parse user agent: $ua")
            }
        }

        userAgentSingle.onErrorResumeNext(packageNameSingle)
                .map {
                    val ver = it
                    // 74.0.3729.157 gives a major of 74. A non-number or a missing package ends in
                    // the empty version, which isSupported accepts.
                    val majorVer = if (ver.contains(".")) {
                        val endMajorVersionIndex = ver.indexOf(".")
                        ver.substring(0, endMajorVersionIndex).toInt()
                    } else {
                        ver.toInt()
                    }
                    WebViewVersion(ver, majorVer)
                }
                .onErrorReturnItem(WebViewVersion.getEmpty())
                .cache()
    }

    private fun getWebViewPackageInfo(): PackageInfo? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null result here empties the Maybe, so toSingle fails and the empty version is
            // used.
            WebView.getCurrentWebViewPackage()
        } else {
            val packageName = "com.google.android.webview"
            context.packageManager.getPackageInfo(packageName, 0)
        }
    }

    fun getVersionSingle(): Single<WebViewVersion> {
        return lazyVersionSingle
    }
}
