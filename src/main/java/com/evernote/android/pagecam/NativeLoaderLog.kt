package com.evernote.android.pagecam

import logimpl.TagLogger

internal object NativeLoaderLog {
    /**
     * Tag used when logging native library loading.
     */
    val logger = TagLogger("PageCamNativeLoader")
}
