/*
 * Callback receiving cumulative bytes read, total length and an end-of-stream flag.
 */
package download.progress

interface ProgressListener {

    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)

}
