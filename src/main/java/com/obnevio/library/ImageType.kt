package com.obnevio.library

/**
 * Image file types the library previews. Entries 1 and 2 (GIF, WEBP) may be animated and are
 * shown with Glide; the others go to the subsampling image view.
 */
enum class ImageType(val extension: String) {
    JPG("jpg"),
    GIF("gif"),
    WEBP("webp"),
    JPEG("jpeg"),
    PNG("png"),
    BMP("bmp")
}
