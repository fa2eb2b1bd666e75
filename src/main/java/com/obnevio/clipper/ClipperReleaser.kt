/*
 * Runnable that releases the controller's web view, disposes its delegate and then nulls both; an
 * exception is logged and skips the remaining steps.
 */
package com.obnevio.clipper

import logging.Logger2 as Logger
internal class ClipperReleaser(private val outer: WebClipController) : Runnable {
    override fun run() {
        try {
            outer.getWebView()?.release()
            outer.getDelegate()?.dispose()
            outer.setWebView(null)
            outer.setDisposables(null)
        } catch (ex: Exception) {
            Logger.e(ex)
        }
    }
}
