/*
 * Pairs an image URL with a file path and a mime type that may be null.
 */
package com.obnevio.clipper.bean

data class ClipImageBean(
    val url: String,
    val filePath: String,
    val mimeType: String?
)
