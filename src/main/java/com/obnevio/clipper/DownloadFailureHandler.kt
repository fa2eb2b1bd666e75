/*
 * Records a failed image download: logs the URL and cause, then decrements the shared pending
 * counter while holding the shared lock.
 */
package com.obnevio.clipper

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.error

/**
 * 单个图片下载失败的处理类
 */
internal class DownloadFailureHandler<T>(
    private val owner: WebClipImageDownloadManager,
    private val url: String,
    private val lock: Object,
    private val pendingCount: Ref.IntRef
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        owner.error { "failed to download $url, reason = $e" }
        synchronized(lock) {
            --pendingCount.element
            // Wakes every thread waiting on the lock so each can recheck the count.
            lock.notifyAll()
        }
    }
}
