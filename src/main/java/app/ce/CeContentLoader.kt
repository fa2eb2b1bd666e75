/*
 * Downloads the CE page named by latestUri through the Retrofit API and inserts a base tag so the
 * page's relative links resolve against that address; errors are logged and still reach the
 * subscriber.
 */
package app.ce

import android.annotation.SuppressLint
import android.net.Uri
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger2

class CeContentLoader(private val ceUrlResolverService: DownloadRemoteCeApi, private val latestUri: Uri) {

    /**
     * Only the path is sent, resolved against the Retrofit base URL, so latestUri's query is
     * dropped. Nothing runs until the Single is subscribed; a page without a head tag passes
     * through unchanged.
     */
    @SuppressLint("CheckResult")
    fun loadCeContent() = latestUri.let { uri ->
        ceUrlResolverService.resolve(uri.path!!)
                .subscribeOn(Schedulers.io())
                .doOnError(ErrorLogger())
                .map { html ->
                    // 注入<base>标签，让页面中的相对地址基于latestUri解析
                    html.replaceFirst("(?i)<head>".toRegex(),
                            "<head><base href='$uri'>")
                }
    }

    class ErrorLogger : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, e, "Error loading CE from the server")
            }
        }

    }

}
