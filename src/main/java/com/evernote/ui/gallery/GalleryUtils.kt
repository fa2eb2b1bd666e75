package com.evernote.ui.gallery

import logging.Logger2

/** Shared logger of the gallery screens. */
object GalleryUtils {
    @JvmField
    val LOGGER = Logger2("GalleryUtils", null)
}
