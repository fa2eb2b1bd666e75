/*
 * Parses the page at ClipboardClipper.webUrl with Jsoup, stores its title and one image URL in the
 * shared fields, then emits a single Unit. The title and image steps each run in runCatching, so a
 * failure in one keeps whatever that step had set so far. A failure to fetch the page itself
 * propagates as the stream's error.
 */
package com.evernote.clipper

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jsoup.Jsoup
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern

internal class PageMetadataFetcher(clipper: ClipboardClipper, private val callback: ClipboardClipper.ClipperCallback, private val pageUrl: String): ObservableOnSubscribe<Unit> {

    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Unit>) {
        // While offline it reports finish at once and emits nothing.
        if (DisplayUtils.isOffline(Evernote.getAppContext())) {
            callback.onFinished()
            return
        }

        // Fetches with a 3000 ms timeout; an exception here is not caught and goes to the error
        // handler.
        val document = Jsoup.parse(URL(ClipboardClipper.webUrl), 3000)

        runCatching {
            ClipboardClipper.webTitle = document.title()
            if (ClipboardClipper.webTitle.isEmpty()) {
                // Falls back to the first og:title meta property when the title element is empty.
                document.head().getElementsByAttributeValue("property", "og:title").takeIf { it.isNotEmpty() }?.get(0)?.also {
                    ClipboardClipper.webTitle = it.attr("content").trim()
                }
            }
        }

        var webIconUrl = ""

        runCatching {
            // Takes the first img in the body that has a non-empty absolute src.
            webIconUrl = document.body().getElementsByTag("img").takeIf { it.isNotEmpty() }
                ?.mapNotNull { el ->
                    el.attr("abs:src").trim().takeIf { it.isNotEmpty() }
                }?.firstOrNull() ?: ""

            if (webIconUrl.isNotEmpty()) {
                // Resolve a relative image path against the host of the page url
                val domain = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+").matcher(pageUrl).takeIf { it.find() }?.let { it.group() } ?: ""
                webIconUrl = when {
                    !webIconUrl.contains(domain) && !webIconUrl.startsWith("//") && !webIconUrl.startsWith("http") -> {
                        "$domain/$webIconUrl"
                    }

                    else -> {
                        webIconUrl
                    }
                }
                webIconUrl = when {
                    !webIconUrl.startsWith("http") -> {
                        if (webIconUrl.startsWith("//")) {
                            "https:$webIconUrl"
                        } else {
                            "https://$webIconUrl"
                        }
                    }

                    else -> {
                        webIconUrl
                    }
                }
            }

            // An image URL equal to the page URL is replaced by the first og:image meta property,
            // if there is one.
            if (webIconUrl == ClipboardClipper.webUrl) {
                document.getElementsByAttributeValue("property", "og:image").takeIf { it.isNotEmpty() }?.get(0)?.also {
                    webIconUrl = it.attr("content").trim()
                }
            }
        }

        ClipboardClipper.webIconUrl = webIconUrl

        emitter.onNext(Unit)
        emitter.onComplete()
    }
}
