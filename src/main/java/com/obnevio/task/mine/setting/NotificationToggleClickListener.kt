/*
 * Handles taps on the notification switch by checking whether the app may post notifications. If
 * it may, it logs a close action and shows a dialog leading to the system settings. Otherwise it
 * opens those settings directly and logs an open action. The fragment's onResume refreshes the
 * switch state afterwards.
 */
package com.obnevio.task.mine.setting

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.util.DialogHelper
import com.obnevio.evertask.R
import notification.NotificationUtils as AndroidUtils

internal class NotificationToggleClickListener(
    private val fragment: ProfileSettingsFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val isNotificationEnabled =
            AndroidUtils.areNotificationsEnabled(fragment.requireContext())
        if (isNotificationEnabled) {
            Tracker.trackAction("my", "sets", "push_close", null)
            showNotificationSystemSettingTip(fragment)

        } else {
            fragment.openNotificationSettings()
            Tracker.trackAction("my", "sets", "push_open", null)
        }
    }
}

private fun showNotificationSystemSettingTip(fragment: ProfileSettingsFragment) {
    // runCatching swallows any exception from building or showing the dialog, such as
    // requireContext on a detached fragment, so the tap then has no visible effect.
    runCatching {
        val builder = DialogHelper.createPaddedAlertBuilder(fragment.requireContext())
        builder.setTitle(R.string.dialog_notification_title)
        builder.setMessage(R.string.dialog_notification_msg)
        builder.setPositiveButton(R.string.dialog_notification_ok, OpenNotificationSettingsListener(fragment))
        builder.setNegativeButton(R.string.dialog_notification_cancel, DismissDialogClickListener)
        builder.create().show()
    }
}
