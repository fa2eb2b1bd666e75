package com.evernote.android.pagecam

/**
 * Names the PageCam processing modes. flags gives each mode a fixed bit mask: zero for TRANSFORM
 * and a distinct nonzero value for every other mode.
 */
enum class PageCamMode {

    TRANSFORM,
    AUTO,
    PLAIN,
    POSTER,
    PHOTO,
    POSTIT,
    SCANNER;

    // Processing flag bits for this mode
    val flags: Int
        get() = when (this) {
            TRANSFORM -> 0
            PLAIN -> 2034945
            POSTER -> 4132098
            SCANNER -> 3803396
            PHOTO -> 590084
            POSTIT -> 4784896
            AUTO -> 8331023
        }

}
