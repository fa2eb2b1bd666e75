/*
 * Runs when voice capture times out. It clears any queued timeout messages. If the fragment is
 * still attached, it closes the search layout and shows a failure toast.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

class VoiceCaptureTimeoutTask(private val fragment: LibraryListFragment) : Runnable {
    override fun run() {
        fragment.mHandler.removeMessages(fragment.msgVoiceCaptureTimeout)
        if (fragment.isAttachedToActivity()) {
            fragment.toggleSearchLayout(false)
            ToastUtils.showMessageWithGravity(R.string.voice_capture_failed, 0, 0)
        }
    }
}
