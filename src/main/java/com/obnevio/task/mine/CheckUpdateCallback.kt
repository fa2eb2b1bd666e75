/*
 * Reacts to the result of an update check by showing a short toast and asking the fragment to
 * refresh its version line, in a different order for each outcome.
 */
package com.obnevio.task.mine

import com.evernote.util.ToastUtils
import com.evernote.util.ResponseModel
import com.obnevio.evertask.R

class CheckUpdateCallback(private val fragment: TaskMineFragment) : ResponseModel.UpdateListener {
    override fun onRedirected() {
        ToastUtils.showShortMessage(R.string.new_update)
        fragment.refreshVersion()
    }

    override fun onNoUpdate() {
        fragment.refreshVersion()
        ToastUtils.showShortMessage(R.string.redesign_toast_no_upgrade)

    }
}
