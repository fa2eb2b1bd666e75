/*
 * Records a successful image download while holding the shared lock. It stores the MIME type by
 * URL when one is present, counts the image as completed, removes it from the pending count and
 * wakes waiting threads.
 */
package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipImageBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.info

/**
 * 用于处理图片下载成功后的逻辑
 */
internal class ImageDownloadHandler(
    private val owner: WebClipImageDownloadManager,
    private val lock: Object,
    private val mimeTypesByUrl: MutableMap<String, String>,
    private val completedCount: Ref.IntRef,
    private val pendingCount: Ref.IntRef
) : Consumer<ClipImageBean> {

    override fun accept(bean: ClipImageBean) {
        synchronized(lock) {
            // A null MIME type leaves any earlier map entry for this URL unchanged.
            bean.mimeType?.apply {
                mimeTypesByUrl[bean.url] = this
            }
            owner.info { "image [${bean.url}] download successfully " }
            ++completedCount.element
            --pendingCount.element
            lock.notifyAll()
        }
    }

}
