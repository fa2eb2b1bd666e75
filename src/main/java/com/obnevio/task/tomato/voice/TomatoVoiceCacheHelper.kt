/*
 * Downloads voice files over HTTP into a cache directory and finds them later, naming each cached
 * file by the MD5 hex of its URL. download hands the work to a pool thread, streams the body into
 * a temporary file and renames it to the hashed name. getCachedFile recomputes that name and
 * returns the file only if it exists. A concurrent set of URLs lets repeat calls skip a download
 * already in flight.
 */
package com.obnevio.task.tomato.voice

import logging.Logger2
import okhttp3.Request
import okio.buffer
import okio.sink
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 通过 okio 下载缓存文件
 */
class TomatoVoiceCacheHelper {
    /**
     * Each is built by its function object on first access.
     */
    private val executor by lazy(CachedThreadPoolFactory)
    private val cacheDir by lazy(CacheDirProvider)
    private val httpClient by lazy(HttpClientFactory)
    private val downloadingUrls: CopyOnWriteArraySet<String> = CopyOnWriteArraySet()
    /**
     * Lowercase hex, two digits per byte: byte -1 masks to 0xff and prints ff, and byte 10 pads to
     * 0a. A fixed name is used if hashing throws.
     */
    private fun md5Hex(key: String): String = runCatching {
        val digest = MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8))
        buildString {
            for (b in digest) {
                val k = b.toInt() and 0xff
                if (k < 0x10) append('0')
                append(Integer.toHexString(k))
            }
        }
    }.getOrDefault("temp.cache")

    fun download(url: String) {
        if (downloadingUrls.contains(url)) {
            return
        }
        executor.execute {
            runCatching {
                downloadingUrls.add(url)

                val name = url
                val request = Request.Builder().url(url).build()
                httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    if (cacheDir?.exists()?.not() == true) {
                        cacheDir?.mkdir()
                    }
                    // Millis plus thread id keep parallel downloads on separate temp files.
                    val tempFile = File(cacheDir, "${System.currentTimeMillis()}.${Thread.currentThread().id}.temp")
                    tempFile.createNewFile()
                    val bufferedSource = response.body?.source()
                    tempFile.sink().buffer().use { sink ->
                        if (bufferedSource != null) {
                            sink.writeAll(bufferedSource)
                        }
                    }
                    val newName = md5Hex(name)
                    val file = File(cacheDir, newName)
                    file.createNewFile()

                    tempFile.renameTo(file)
                    tempFile.delete()
                    logd { " download done $newName" }
                }
                }

            }
            // Runs even when the request or write throws, since runCatching swallows it, so the
            // URL can be tried again.
            downloadingUrls.remove(url)
        }


    }

    fun getCachedFile(url: String): File? {
        val name = url
        val newName = md5Hex(name)
        val file = File(cacheDir, newName)
        return file.takeIf {
            it.exists()
        }
    }

}

/** Debug log prefixed with this helper's tag. */
private inline fun logd(message: () -> String) {
    // The inline message lambda runs only when level 3 is loggable.
    if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, "TomatoVoiceCacheHelper " + message())
    }
}
