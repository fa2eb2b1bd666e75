/*
 * Positive button of the notification dialog: it dismisses the dialog, then opens the app's system
 * notification settings through the fragment.
 */
package com.obnevio.task.mine.setting

import android.content.DialogInterface

internal class OpenNotificationSettingsListener(
    private val fragment: ProfileSettingsFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        fragment.openNotificationSettings()
    }
}
