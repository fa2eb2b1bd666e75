/*
 * Handles a fetched stylesheet for RemoteStyleSheetInliner. It reads the body and lets
 * parseImports rewrite it and list the imported URLs. It then caches the rewritten sheet under
 * key, fetches each import, and hands the sheet to replaceRemoteStyleSheet.
 */
package com.obnevio.clipper

import com.obnevio.clipper.bean.CacheData
import io.reactivex.functions.Consumer
import okhttp3.Response

internal class CacheResponseConsumer constructor(
    private val cache: RemoteStyleSheetInliner,
    private val key: String
) : Consumer<Response> {

    override fun accept(response: Response?) {
        // A null response or a null body leaves the cache untouched.
        val it = response?.body
        if (it != null) {
            it.use { it ->
                val body: String = it.string()
                val result: Pair<String, Array<String>> = cache.parseImports(body, key)
                val sentExtWeb: Array<String> = result.second
                val newSheet: String = result.first
                synchronized(cache.lock) {
                    // Entries expire 10 * 60 * 1000 = 600000 ms, that is ten minutes, after being
                    // stored.
                    cache.cache.put(key, CacheData(System.currentTimeMillis() + 10 * 60 * 1000, newSheet))
                }
                for (url: String in sentExtWeb) {
                    cache.fetchRemoteStyleSheet(url)
                }
                cache.replaceRemoteStyleSheet(newSheet, this.key)
            }
        }
    }

}
