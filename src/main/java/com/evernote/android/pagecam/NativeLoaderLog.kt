/*
 * Supplies the tagged logger used while loading the native library.
 */
package com.evernote.android.pagecam

import logging.Logger2 as TagLogger
internal object NativeLoaderLog {
    val logger = TagLogger("PageCamNativeLoader")
}
