/*
 * Starts an update check when the bound view is tapped. The fragment's version line first shows a
 * checking message. Without a network it shows an unreachable message and records a tracking
 * event; otherwise the check runs, and CheckUpdateCallback handles its outcome.
 */
package com.obnevio.task.mine

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ResponseModel
import com.obnevio.evertask.R
import kotlinx.android.synthetic.main.fragment_task_mine.*

class CheckUpdateClickListener(private val fragment: TaskMineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.mine_current_version.text = fragment.getString(R.string.checking_for_updates)
        if (DisplayUtils.isNetworkUnreachable(fragment.mActivity)) {
            fragment.mine_current_version.text = fragment.getString(R.string.network_is_unreachable)
            Tracker.trackWithValue("settings", "support", "check_update", 0L)
        } else {
            ResponseModel.checkUpdateWithListener(fragment.activity, CheckUpdateCallback(fragment), 2)
        }
    }
}
