package com.evernote.android.pagecam

/**
 * The possible states of the PageCam auto capture detection
 */
enum class AutoCaptureState {

    /**
     * The transformation could not detect a document quad in the
     * current image
     */
    SEARCHING,

    /**
     * A document quad has been detected
     */
    QUAD_ACQUIRED,

    /**
     * The transformation has detected a document which matches the
     * requirements for auto capture.
     */
    CAPTURE_READY;

    companion object {
        @JvmStatic
        fun fromInteger(value: Int): AutoCaptureState {
            val values = AutoCaptureState.values()
            // Maps an ordinal to its state; any index outside 0..lastIndex, such as -1 or 3, falls
            // back to SEARCHING instead of throwing.
            return if (value in 0..values.lastIndex) {
                values[value]
            } else {
                SEARCHING
            }
        }
    }
}
