/*
 * Reports a clip failure to the clipper's delegate, passing the page title as the message. The
 * finally block clears the clipping flag even when there is no delegate or the delegate throws.
 */
package com.obnevio.clipper

internal class ClipListenerRunnable(private val clipper: WebViewClipper, private val clipData: WebViewClipper.ClipError) : Runnable {
    override fun run() {
        try {
            clipper.delegate?.onClipFailed(clipData, clipper.pageTitle)
        } catch (e: Exception) {
            throw IllegalStateException(ExceptionSupplier(e).toString())
        } finally {
            clipper.clipping.set(false)
        }
    }

    private class ExceptionSupplier(private val ex: Exception) : Function0<Exception> {
        override fun invoke(): Exception {
            return ex
        }
    }
}
