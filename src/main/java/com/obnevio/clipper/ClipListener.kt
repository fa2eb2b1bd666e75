/*
 * Callback for a web clip's outcome: either a ready ClipBean with its clip mode, or an error.
 */
package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipBean

interface ClipListener {
    /**
     * 剪藏完成回调
     */
    fun onClipBeanReady(bean: ClipBean, clipMode: WebViewClipper.ClipMode)

    fun onClipFailed(error: WebViewClipper.ClipError, message: String?)
}
