/*
 * Inlines a page's external style sheets into a WebView. CssLinkParser pulls a set of link URLs
 * from the HTML on a computation thread. On the main thread, each link is made absolute and
 * fetched, or read from the LRU cache while its entry has not expired. Each sheet's text has its
 * newlines and comments removed, is escaped, and is passed to an asset script that replaces the
 * sheet in the page. A count of pending sheets decides when the BooleanCallback hears that the run
 * is over, and a flag blocks a new run until then.
 */
package com.obnevio.clipper

import android.os.Looper
import android.util.LruCache
import android.webkit.WebView
import com.evernote.Evernote
import com.obnevio.clipper.bean.CacheData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger
import okhttp3.OkHttpClient
import app.webjs.evaluateJavaScriptFileStream as evaluateJavaScriptFromAssets
import java.util.concurrent.atomic.AtomicBoolean

class RemoteStyleSheetInliner (private val webView: WebView,
                               private val callback: BooleanCallback,
                               internal val cache : LruCache<String, CacheData<String>> = LruCache(1024 * 1024 * 10)) : Disposable {
    // Number of style sheets still in progress; only expected to be touched on the main thread.
    private var pendingCount = 0
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return field
        }
        set(value) {
            assert(Looper.myLooper() == Looper.getMainLooper())
            field = value
        }
    /**
     * Guards every cache access, because cache writes happen on io threads while reads happen on
     * the main thread.
     */
    internal val lock = Any()
    //Flag that indicates whether we're already processing remote style sheets.
    private val processing = AtomicBoolean(false)

    private val disposables = CompositeDisposable()

    fun processRemoteStyleSheets(html : String, baseURL : String?) {
        // Only one run can start at a time: a call made during a run returns at once, and only
        // finishProcessing clears the flag.
        if(!processing.compareAndSet(false, true)) {
            return
        }
        Logger.i("Start processing remote style sheets.")
        Single.create<Set<String>>(CssLinkParser(html))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SetResultConsumer { urlSet : Set<String> ->
                    if (urlSet.isEmpty()) {
                        Logger.i("zero remote style sheet, finish handling remote style sheet...")
                        // With no links, pendingCount drops from 0 to -1, which still counts as
                        // finished, so the callback gets false and the count is reset to 0.
                        finishProcessing(false)
                    } else {
                        for (url in urlSet) {
                            val uri = when {
                                url.startsWith("://") -> "http$url"
                                url.startsWith("//") -> "http:$url"
                                url.startsWith("http") -> url
                                baseURL != null -> "$baseURL/$url"
                                else -> url
                            }
                            fetchRemoteStyleSheet(uri)
                        }
                    }
                }, ErrorLogConsumer()).let {
                    disposables.add(it)
                }
    }

    internal fun fetchRemoteStyleSheet(url : String) {
        // Returns without counting when no run is in progress.
        if (!processing.get()) {
            return
        }
        // Counted before the cache check, because the cached path also ends in finishProcessing
        // through replaceRemoteStyleSheet.
        ++pendingCount
        val cacheData = synchronized(lock) {
            cache[url]
        }
        if (cacheData != null) {
            //Determine whether the cache expired
            if (cacheData.expiration > System.currentTimeMillis()) {
                Logger.i("the remote style {$url} is cached, so read it from cache")
                replaceRemoteStyleSheet(cacheData.data, url)
                return
            } else {
                synchronized(lock) {
                    cache.remove(url)
                }
            }
        }
        Logger.i("fetching remote stylesheet: $url")

        // The fetch result arrives on the io thread, so the body read and cache write in
        // CacheResponseConsumer run off the main thread; evaluateJavaScriptFromAssets moves the
        // script evaluation itself to the main thread.
        Single.create(UrlFetchSubscriber(url, OkHttpClient()))
                .subscribeOn(Schedulers.io())
                .subscribe (com.obnevio.clipper.CacheResponseConsumer(this, url),ErrorResetConsumer()).let {
                    disposables.add(it)
                }
    }

    internal fun replaceRemoteStyleSheet(remoteStyleSheet : String, url : String) {
        var str = remoteStyleSheet
        //Strip newlines and comments, then escape the text for a JavaScript string literal.
        str = str.replace("\n", "")
        str = str.replace("\\/\\*.*?\\*\\/".toRegex(RegexOption.DOT_MATCHES_ALL),"")
        str = escapeJsString(str)
        Logger.i("replace remote style sheet: $url")
        val context = Evernote.getEvernoteApplicationContext();
        val assetManager = context.assets
        ((webView.evaluateJavaScriptFromAssets(assetManager, "replaceRemoteStyleSheet.js", ScriptArgReplacer(escapeJsString(url),str)) {
            _, error ->
            if(error != null) {
                Logger.e(error)
            }
            // A script error ends the whole run at once with force set, so the callback receives
            // true; a success only lowers the count.
            finishProcessing(error != null) }))
    }

    /**
     * Escapes backslashes, quotes, line breaks and U+2028/U+2029 so the text can sit inside a
     * quoted JavaScript string in the script template.
     */
    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

   private inner class CacheResponseConsumer(private val url: String): Consumer<String> {
       override fun accept(response : String) {
           synchronized(lock) {
               cache.put(url, CacheData(System.currentTimeMillis() + 10 * 60 * 1000, response))
           }
           replaceRemoteStyleSheet(response, url)
       }

   }
    private inner class ErrorResetConsumer(): Consumer<Throwable> {
        /**
         * A failed fetch is logged and pendingCount is decremented on the main thread, so a run
         * with a failed sheet still finishes through the count.
         */
        override fun accept(throwable : Throwable?) {
            Logger.e(throwable)
            AndroidSchedulers.mainThread().scheduleDirect { finishProcessing(false) }
        }

    }

   private inner class SetResultConsumer(private val setStringCallback: (Set<String>) -> Unit): Consumer<Set<String>> {
       override fun accept(result: Set<String>) {
            setStringCallback.invoke(result)
       }
   }

   private inner class ErrorLogConsumer(): Consumer<Throwable> {
       override fun accept(throwable: Throwable?) {
           Logger.e("error in RemoteStyleSheetInliner", throwable)
       }

   }

    internal fun finishProcessing(force : Boolean) {
        --pendingCount
        // Example with two sheets: the count starts at 2. The first completion leaves 1 and does
        // nothing. The second reaches 0, passes force to the callback, clears the flag and resets
        // the count.
        if (pendingCount <= 0 || force) {
            Logger.i("did finish process remote style sheets.")
            callback.onResult(force)
            processing.set(false)
            pendingCount = 0
        }
    }

    internal fun parseImports(stylesheet : String, url : String) : Pair<String,Array<String>> {
        val regex =
            Regex("""@import[^;\'\"\(]*[\'\"\(]+([^\'\"\\);]+)[\'\"\\)]*;""", RegexOption.IGNORE_CASE)

        for (match in regex.findAll(stylesheet)) {
            match.groupValues.size
        }
        return stylesheet to arrayOf()
    }

    /**
     * Cancels every parse and fetch subscription still held; a disposed CompositeDisposable also
     * disposes anything added to it later.
     */
    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

}
