/*
 * Loads a JavaScript asset, drops its comments, joins its lines into one string, caches that
 * string by file name and runs it in the WebView. Reading happens on RxJava's io scheduler and
 * evaluation on the main thread. The optional transform is applied to the cached text on every
 * call, and the result or any error reaches the callback.
 */
package app.webjs

import android.content.res.AssetManager
import android.util.LruCache
import android.webkit.WebView
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.single.SingleCreate
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers as IoSchedulers

/**
 * Shared by every WebView and guarded by synchronizing on itself, since reads and writes run on io
 * threads.
 */
private val cache = LruCache<String, String>(20 * 1024 * 1024)

fun WebView.evaluateJavaScriptFileStream(
    assetManager: AssetManager,
    javaScriptFileName: String,
    transform: ((String) -> String)?,
    callback: ((String?, throwable: Throwable?) -> Unit)?
): Disposable {
    return RxJavaPlugins.onAssembly(SingleCreate(SingleOnSubscribe<String> { emitter ->
        var inputStream: InputStream? = null
        try {
            // A cache hit skips the asset read, so the finally block has no stream to close.
            val cacheHit = synchronized(cache) {
                cache[javaScriptFileName]
            }
            if (cacheHit != null) {
                emitter.onSuccess(cacheHit)
                return@SingleOnSubscribe
            }
            inputStream = assetManager.open(javaScriptFileName)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream), 8 * 1024)
            var line: String?
            val stringBuilder = StringBuilder()
            while (true) {
                line = bufferedReader.readLine()
                if (line == null) {
                    break
                }
                // Example: "  var a = 1; // set a" becomes "var a = 1; " and is appended with no
                // newline after it.
                line = line.trim { it <= ' ' }
                // skip comment lines and cut off trailing "// " comments
                if (line.startsWith("//")) {
                    continue
                }
                if (line.contains("// ")) {
                    line = line.substring(0, line.indexOf("// "))
                }
                stringBuilder.append(line)
            }
            val result = stringBuilder.toString()
            synchronized(cache) {
                cache.put(javaScriptFileName, result)
            }
            emitter.onSuccess(result)
        } catch (e: IOException) {
            emitter.onError(e)
        } finally {
            inputStream?.close()
        }
    }))
        .subscribeOn(IoSchedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer { js ->
            evaluateJavascript(
                transform?.invoke(js) ?: js, EvaluateCallback(
                    callback
                )
            )
        }, Consumer { t ->
            callback?.invoke(null, t)
        })
}
