/*
 * Supplies the CE page address: the test URL when it parses as an HTTP URL, else a built-in
 * default.
 */
package app.ce

import android.net.Uri
import dagger.internal.Factory
import javax.inject.Provider
import okhttp3.HttpUrl.Companion.toHttpUrl

class CeUrlProvider(private val testUrlHandlerProvider: Provider<TestUrlHandler>) : Factory<Uri> {

    override fun get(): Uri {
        val url = testUrlHandlerProvider.get().url
        val httpUrl = try {
            url.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        }
        // 测试地址不合法时使用默认的CE页面
        return if (httpUrl != null) {
            Uri.parse(url)
        } else {
            Uri.parse("https://ce.example/ce/demo/latest/android.html")
        }
    }

}
