package com.evernote.android.pagecam

import logging.Logger
import logimpl.TagLogger

internal object PageCamEglLog {
    /**
     * Tag used for EglHelper logging.
     */
    val logger: Logger = TagLogger("PageCamEglHelper")
}
