/*
 * Source that counts the bytes passing through and notifies each listener of the owning body after
 * every read.
 */
package download.progress

import okio.Buffer
import okio.ForwardingSource
import okio.Source

class ProgressSource(
    val responseBody: ProgressResponseBody,
    val source: Source,
    delegate: Source
) : ForwardingSource(delegate) {

    /**
     * Running total of all bytes returned so far.
     */
    private var bytesRead = 0L

    /**
     * 链式结构 最后一个read方法时 从delegate读最终数据到buffer
     *
     */
    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = super.read(sink, byteCount)
        // At end of stream the total stays unchanged; reads of 8192 then 100 bytes report 8192,
        // then 8292, then 8292 with done true.
        bytesRead += if (read == -1L) 0 else read
        responseBody.listeners.forEach { listener ->
            runCatching {
                listener.onProgress(
                    bytesRead,
                    responseBody.delegate.contentLength(),
                    read == -1L
                )
            }
        }
        return read
    }
}
