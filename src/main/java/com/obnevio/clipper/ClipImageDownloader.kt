/*
 * Downloads one remote image into a temporary file next to the target path, turns a WebP response
 * into PNG when it can be decoded, then renames the temporary file to the target and emits a
 * ClipImageBean with the URL, path and MIME type. subscribe runs the download and afterwards
 * always deletes any leftover temporary file, and any exception thrown on the way is passed to the
 * emitter as an error. The HTTP client, the URL cleanup and the log output all come from the
 * WebClipImageLoader passed in.
 */
package com.obnevio.clipper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.evernote.util.DisplayUtil
import com.obnevio.clipper.bean.ClipImageBean
import http.RequestBuilders
import okio.buffer
import okio.sink
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import io.reactivex.SingleEmitter as b0_2
import io.reactivex.SingleOnSubscribe as d0_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 下载图片到临时文件,WebP转码成PNG后重命名为目标文件
 */
internal class ClipImageDownloader(
    private val loader: WebClipImageLoader,
    private val targetPath: String,
    private val url: String,
    private val referer: String?
) : d0_2<ClipImageBean> {

    /**
     * The work runs on the subscribing thread and blocks it, because the OkHttp call uses
     * execute() and the file writes are synchronous.
     */
    override fun subscribe(emitter: b0_2<ClipImageBean>) {
        // Example: a target of "/x/a.png" is downloaded into "/x/a.png.tmp".
        val tmpPath = "$targetPath.tmp"
        try {
            download(tmpPath, emitter)
        } catch (e: Exception) {
            emitter.onError(e)
        } finally {
            // After a successful rename there is no temporary file left, so this step only cleans
            // up after a failed or partial download.
            deleteTmpFile(tmpPath)
        }
    }

    private fun download(tmpPath: String, emitter: b0_2<ClipImageBean>) {
        val nanoTime = System.nanoTime()
        // The stripped URL is used only for the request; the result bean still carries the
        // original url.
        val remoteImageUrl = WebClipImageLoader.stripWebpParam(loader, url)
        val requestBuilder = RequestBuilders.forUrl(remoteImageUrl).apply {
            if (DisplayUtil.isTablet2() || DisplayUtil.isTablet2()) {
                addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.1 Safari/605.1.15")
            } else {
                addHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 13_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148 Safari/604.1")
            }
            addHeader("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9")
            // Asking for identity encoding keeps OkHttp from decompressing transparently, so the
            // bytes written to disk are the raw response body.
            addHeader("accept-encoding", "identity")
            addHeader("Cache-Control", "no-cache, no-store, max-age=0")
            // Together with Cache-Control these ask for a full fresh body; a 304 reply is outside
            // the 2xx range and would be reported as an error below.
            addHeader("If-None-Match", "x")
            addHeader("If-Modified-Since", "x")
            referer?.let { addHeader("Referer", it) }
        }

        val response = WebClipImageLoader.getHttpClient(loader).newCall(requestBuilder.build()).execute()
        // Example: a 404 closes the response and reports "HTTP Response code: 404" before any
        // temporary file is created.
        if (!response.isSuccessful) {
            response.close()
            emitter.onError(IOException("HTTP Response code: ${response.code}"))
            return
        }

        val responseBody = response.body
        val tmpFile = File(tmpPath)
        // If the response has no body, this empty file is still renamed to the target and emitted
        // with a null MIME type.
        if (!tmpFile.exists()) {
            tmpFile.createNewFile()
        }
        var mimeType: String? = null
        responseBody?.use { body ->
            val contentType = body.contentType()
            // Example: "image/webp" records mimeType "image/webp" and takes the conversion path;
            // with no Content-Type the mimeType stays null and the bytes are copied unchanged.
            val isWebpFormat = if (contentType != null) {
                mimeType = "${contentType.type}/${contentType.subtype}"
                contentType.subtype.endsWith("webp")
            } else {
                false
            }
            // contentLength is -1 when the server does not send a length; the value is only
            // logged.
            val inputLength = body.contentLength()
            FileOutputStream(tmpPath).use {
                var converted = false
                if (isWebpFormat) {
                    // peek() reads without consuming the source, so if decoding or compressing
                    // fails, the original bytes are still there for the plain copy below.
                    val inputS = body.source().peek().inputStream()
                    val bitmap = BitmapFactory.decodeStream(inputS)
                    val success =
                        bitmap?.compress(Bitmap.CompressFormat.PNG, 90, it) ?: kotlin.run {
                            loader.info { "failed to convert webp to png" }
                            false
                        }

                    if (success) {
                        converted = true
                        mimeType = "image/png"
                        // The sync pushes the PNG to storage before the file is renamed.
                        it.fd.sync()
                        val elapsed = (System.nanoTime() - nanoTime) / 1000000
                        loader.info { "convertWebp to png successfully, HTTP Response in $elapsed ms, content-len = $inputLength" }
                    }
                }
                if (!converted) {
                    // This discards any bytes a failed compress already wrote, so the copied image
                    // does not start with a partial PNG.
                    it.channel.truncate(0)
                    val outS = it.sink().buffer()
                    val totalLen = outS.writeAll(body.source())
                    // The flush must come before the sync so that the bytes buffered by Okio reach
                    // the file descriptor first.
                    outS.flush()
                    it.fd.sync()
                    outS.close()
                    val elapsed = (System.nanoTime() - nanoTime) / 1000000
                    loader.info { "HTTP Response in $elapsed ms, totalLen=$totalLen, content-len = $inputLength" }
                }
            }
        }

        // The bean is built from the original url, not from the stripped request URL.
        tmpFile.renameTo(File(targetPath))
        emitter.onSuccess(ClipImageBean(url, targetPath, mimeType))
    }

    /**
     * Any failure here is only logged and never reaches the emitter, which has already signalled
     * by this point.
     */
    private fun deleteTmpFile(tmpPath: String) {
        try {
            val f = File(tmpPath)
            if (f.exists()) {
                // The file is first moved to a name with the current millisecond time appended,
                // then that renamed file is deleted.
                val to = File(tmpPath + "_" + System.currentTimeMillis())
                f.renameTo(to)
                to.delete()
            }
        } catch (e: Exception) {
            loader.error { "download:handler error deleting failed file, reason: $e" }
        }
    }
}
