/*
 * Maps integer codes to rotations and flips. fromValue treats -90 as ROTATE_CW and maps any other
 * unknown code to NOP.
 */
package com.evernote.android.pagecam

enum class ImageRotation(val value: Int) {
    NOP(0),
    ROTATE_CCW(90),
    ROTATE_UD(180),
    ROTATE_CW(270),
    FLIP_VERT(-1),
    FLIP_HORZ(-2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): ImageRotation = ImageRotation.values().firstOrNull { it.value == value } ?: if (-90 == value) ROTATE_CW else NOP
    }
}
