/*
 * Click handler for a quick-set dialog. When duration is nonzero and quickSet is on, it needs a
 * network connection, reports the duration through onDurationSelected and logs a tracking event.
 * Then it closes the dialog.
 */
package com.obnevio.task.tomato

import android.app.Dialog
import android.content.Context
import android.view.View
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.tencent.tpns.baseapi.base.util.NetworkUtil
import com.obnevio.evertask.R

internal class QuickSetClickListener(
    private val dialog: Dialog,
    context: Context,
    private val duration: Int,
    private val quickSet: Boolean,
    private val onDurationSelected: (Int) -> Unit,
    private val tomatoList: List<Int>,
    private val onLongClick: (Int) -> Unit,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // With duration 0 or quickSet off, the click only dismisses the dialog.
        if (duration != 0 && quickSet) {
            if (!NetworkUtil.isNetworkConnected(Evernote.getAppContext())) {
                ToastUtils.showShortMessage(R.string.tomato_network_error_text)
                // Returning here leaves the dialog open after the offline toast.
                return
            } else {
                onDurationSelected(duration)
                Tracker.trackEvent("tomato_set", "quick_set", "delete_duration", null)
            }
        }
        dialog.dismiss()
    }
}
