/*
 * Applies the fragment's darkMode once the user confirms. It writes both theme preferences, calls
 * ThemeUtils.applyNightMode and then relaunches the app's launch activity so the screens are
 * rebuilt under the new theme.
 */
package com.obnevio.task.mine.setting

import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evernote.AppPreferences
import com.obnevio.utils.ThemeUtils

internal class DarkModeRestartListener(
    private val fragment: DarkModelFragment,
    private val activity: FragmentActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, index: Int) {
        // Each case writes both preferences, so at most one of them ends up true; a code outside
        // 0..2 leaves both as they were.
        when (fragment.darkMode) {
            0 -> {
                AppPreferences.useDarkTheme.value = false
                AppPreferences.useFollowSystem.value = false
            }
            1 -> {
                AppPreferences.useDarkTheme.value = true
                AppPreferences.useFollowSystem.value = false
            }
            2 -> {
                AppPreferences.useFollowSystem.value = true
                AppPreferences.useDarkTheme.value = false
            }
        }

        ThemeUtils.applyNightMode()

        // restart the app
        val restartApp: Intent? = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        if (restartApp != null) {
            // These flags ask for the existing task and its back stack to be cleared, so the
            // launch activity starts fresh instead of resuming old screens.
            restartApp.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        }
        fragment.startActivity(restartApp)
    }
}
