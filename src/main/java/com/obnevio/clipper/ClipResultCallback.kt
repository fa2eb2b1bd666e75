/*
 * Handles the Boolean result of a clip. A failure logs the page's base URL. A success hands the
 * clip to ClipScheduler and starts image downloads. The controller is then notified.
 */
package com.obnevio.clipper

import com.evernote.clipper.ClipInfo
import com.obnevio.clipper.bean.ClipBean
import logging.Logger2 as Logger
internal class ClipResultCallback(private val clipInfo: ClipInfo,private val outer: WebClipController, private val clipBean : ClipBean,private val mode: WebViewClipper.ClipMode) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        try {

            if (!success) {
                Logger.i("failed to clip " + clipBean.baseURL)
            } else {
                ClipScheduler.scheduleClip(clipInfo, 0)
                WebClipImageDownloadManager.getInstance().start(com.evernote.util.AppComponents.accountManager().account, outer.context, mode)
            }
            outer.checkDomChangeComplete()
        } catch (e: Exception) {
            Logger.e(e)
        } finally {
            // This runs even when a step above throws, so the controller is always called.
            outer.isHeightApplied()
        }
    }

}
