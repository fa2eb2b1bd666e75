/*
 * Supplies the tagged logger that EglHelper uses for its EGL messages.
 */
package com.evernote.android.pagecam

import logging.Logger2 as Logger
import logging.Logger2 as TagLogger
internal object PageCamEglLog {
    val logger: Logger = TagLogger("PageCamEglHelper")
}
