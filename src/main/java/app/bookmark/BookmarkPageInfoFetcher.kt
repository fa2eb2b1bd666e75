/*
 * Builds a PageInfo for a web page. loadPageInfo returns an Observable that does its work only
 * when subscribed: it checks the network, downloads and parses the page with Jsoup, then fills in
 * the title, the description, a preview image and a favicon. fetchBitmap loads both images through
 * Glide, and bitmapToDataUri inlines them as base64 data URIs. Most extraction steps run inside
 * runCatching, so a missing tag leaves its field empty instead of failing the stream. Subscribe
 * off the main thread, because parsing and Glide's future both block.
 */
package app.bookmark

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.evernote.ui.helper.DisplayUtils
import encoding.Base642
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern
import logging.Logger2
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import io.reactivex.Observable as Observable2

/**
 * Get PageInfo from url
 * @param context context
 */
public class BookmarkPageInfoFetcher(private val context: Context) {

    /**
     * Result holder; every field starts empty, so any part the page lacks reads as an empty
     * string.
     */
    public class PageInfo {
        var title: String = ""
        var iconUrl: String = "" // base64 data uri
        var description: String = ""
        var imageData: String = "" // base64 data uri
        var cacheKey: String = "" // hash code of imageData
    }

    /**
     * loadPageInfo sets this, but the Observable reads it only at subscription, so calling
     * loadPageInfo again before an earlier Observable is subscribed points that Observable at the
     * newer url.
     */
    private var url: String = ""

    /**
     * Compresses the bitmap as JPEG at quality 50, base64-encodes the bytes and wraps them as
     * data:image/<s>;base64,..., where s only fills the subtype in the prefix.
     */
    private fun bitmapToDataUri(bitmap: Bitmap?, s: String?): String {
        var base64: String? = null
        if (bitmap != null) {
            val outstr = ByteArrayOutputStream()
            try {
                val height: Int = bitmap.height
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outstr)
                outstr.flush()
                outstr.close()
                base64 = Base642.encode(outstr.toByteArray())
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    outstr.flush()
                    outstr.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        if (!base64.isNullOrEmpty()) {
            val lb = Pattern.compile("").matcher(base64)
            if (lb.find()) base64 = lb.replaceAll("")
        }
        return "data:image/$s;base64,$base64"
    }

    private fun fetchBitmap(url: String?): Bitmap? {
        if (url != null) {
            // Glide decodes the image to fit 300x150, and get() blocks the calling thread until it
            // is ready; a load failure is thrown to the caller.
            val future = Glide.with(context).asBitmap().load(url).submit(300, 150)
            return future.get()
        }
        return null
    }

    public fun loadPageInfo(url: String): Observable2<PageInfo> {
        this.url = url
        return Observable2.create<PageInfo> {
            // An exception thrown inside Observable.create reaches the subscriber as onError, so
            // no page request is made while offline.
            if (DisplayUtils.isNetworkUnavailable(context)) {
                throw DisplayUtils.NetworkUnavailableException("network unavailable !")
            }
            val pageInfo: PageInfo = PageInfo()
            // Parses with a 5000 ms timeout; a failure here also ends the stream with an error.
            val document: Document = Jsoup.parse(URL(this.url), 5000)
            run {
                val title: String = document.title()
                pageInfo.title = title
            }
            run {
                //fetch the image from the link
                val images: Elements = document.body().select("img[src\$=.png]")
                // Only img elements whose src ends in .png count, and abs:src resolves the first
                // of them against the page url.
                var firstImage: String = ""
                if (images.size > 0) {
                    firstImage = images[0].attr("abs:src")
                }
                if (firstImage.isNotEmpty()) {
                    // This fetch is outside runCatching, so a failed image download fails the
                    // whole Observable.
                    var bitmap: Bitmap? = fetchBitmap(firstImage)
                    var base64 = bitmapToDataUri(bitmap, "jpeg")
                    pageInfo.imageData = base64
                    // The key is the String hash of the data URI, so the same encoded image always
                    // gives the same key.
                    pageInfo.cacheKey = base64.hashCode().toString()
                }
            }
            //get text content from meta tag
            runCatching {
                // get(0) throws when the page has no description meta; runCatching swallows that
                // and leaves description empty.
                pageInfo.description = document.select("meta[name=description]").get(0).attr("content")
            }
            var texts: String = ""
            var faviconUrl: String? = null
            runCatching {
                //favicon url
                //<link rel="icon" type="image/png" href="favicon.png"/>
                //<link rel="shortcut icon" href="favicon.ico" />
                val faviconElement = document.head().select("link[href~=.*\\.(ico|png)]")
                faviconUrl = faviconElement?.first()?.attr("href")
            }
            runCatching {
                //some url begin with '/'
                faviconUrl?.let { icon ->
                    if (icon.startsWith("/") && !icon.startsWith("//")) {
                        // Drops one leading slash but keeps protocol-relative //host paths, so the
                        // later join with texts and a slash does not double it; for example
                        // /img/a.png becomes img/a.png.
                        faviconUrl = icon.subSequence(1, icon.length).toString()
                    }
                }
            }
            runCatching {
                if (faviconUrl.isNullOrEmpty()) {
                    // Checked only when no link icon was found.
                    val image = document.head().select("meta[itemprop=image]")
                    faviconUrl = image?.first()?.attr("content")
                }
            }

            // texts gets the first match of the pattern in url and serves as the prefix for the
            // favicon.ico fallback and for relative icon paths; it stays empty if nothing matches.
            runCatching {
                val lb = Pattern.compile("").matcher(url)
                if (lb.find()) {
                    texts = lb.group()
                }
            }
            runCatching {
                // No icon found, fall back to favicon.ico
                if (faviconUrl.isNullOrEmpty()) {
                    faviconUrl = texts + "/favicon.ico"
                }
            }

            runCatching {
                // Resolve a relative icon url and fetch the icon
                faviconUrl?.let { icon ->
                    var resolvedUrl = icon
                    // Only a relative path gets the prefix: img/a.png becomes texts + /img/a.png,
                    // while values starting with http or // keep their form here.
                    if (!icon.contains(texts) && !icon.startsWith("//") &&
                            !icon.startsWith("http")) {
                        resolvedUrl = "$texts/$icon"
                    }
                    if (!icon.startsWith("http")) {
                        if (icon.startsWith("//")) {
                            resolvedUrl = "" + resolvedUrl
                        } else {
                            resolvedUrl = "" + resolvedUrl
                        }
                    }
                    val logger = Logger2.global
                    // The message string is built only when level 3 is loggable.
                    if (logger.isLoggable(3, null)) {
                        logger.log(3, null, null, "InsertBookmarkHelpericoUrl  - $resolvedUrl")
                    }
                    var bitmap: Bitmap? = fetchBitmap(resolvedUrl)
                    //用base64编码传递iconUrl
                    pageInfo.iconUrl = bitmapToDataUri(bitmap, "")
                }
            }

            // Emits exactly one PageInfo, then completes.
            it.onNext(pageInfo)
            it.onComplete()
        }
    }



}
