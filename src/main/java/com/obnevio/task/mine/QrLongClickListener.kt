/*
 * A long press on the QR image tracks the press and asks the activity to save the QR picture.
 */
package com.obnevio.task.mine

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker

internal class QrLongClickListener(
    activity: WeChatIdentifyActivity
) : View.OnLongClickListener {

    private val activity = activity

    override fun onLongClick(v: View): Boolean {
        Tracker.trackEvent("recognition_wechat", "press", "", null)
        activity.run {
            // Saving waits until the activity is resumed, and any error is swallowed.
            lifecycleScope.launchWhenResumed {
                runCatching {
                    saveQrPic()
                }
            }
        }
        // Returning true consumes the long press.
        return true
    }
}
