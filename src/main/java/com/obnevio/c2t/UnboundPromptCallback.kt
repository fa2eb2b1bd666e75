/*
 * Reacts to a nullable Boolean result. On a live EvernoteFragmentActivity it first removes dialog
 * 828. Then true tracks and shows ReminderDialog, false opens ExportManager's confirm dialog with
 * type and guid, and null shows a retry toast.
 */
package com.obnevio.c2t

import org.jetbrains.anko.alert
import android.app.Activity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

class UnboundPromptCallback(
    private val activity: Activity?,
    private val type: Int,
    private val guid: String?
) : (Boolean?) -> Unit {
    override fun invoke(success: Boolean?) {
        // activity 未结束时才移除对话框
        if (activity is EvernoteFragmentActivity) {
            if (activity.isFinishing.not()) {
                activity.betterRemoveDialog(828)
            }
        }
        when (success) {
            true -> {
                C2tUtils.trackAction("unbound_prompt", "show")
                activity?.alert(ReminderDialog)?.show()
            }
            false -> activity?.let { ExportManager.showConfirmDialog(it, type, guid) }
            else -> ToastUtils.showShortMessage(R.string.query_failed_retry)
        }
    }
}
