/*
 * Bundles an auto-capture state, the detected document area and locate flags; DEFAULT starts in
 * SEARCHING with an empty area and zero flags.
 */
package com.evernote.android.pagecam

data class AutoCaptureResult(
    val state: AutoCaptureState,
    val quad: DocArea,
    val locateFlags: Int
) {
    companion object {
        @JvmField
        val DEFAULT = AutoCaptureResult(AutoCaptureState.SEARCHING, DocArea.EMPTY, 0)
    }
}
