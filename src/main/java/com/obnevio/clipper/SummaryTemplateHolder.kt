package com.obnevio.clipper

import org.jetbrains.anko.AnkoLogger

object SummaryTemplateHolder : AnkoLogger {
    var templateHtml: String? = null

    /**
     * Reports the result of adding a summary to a note; onFailure gets a message or an error code
     * string.
     */
    interface SummaryCallback {
        fun onSuccess()
        fun onFailure(msg: String)
    }
}
