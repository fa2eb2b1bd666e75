/*
 * Reacts to each emitted day/night flag by broadcasting the new dark theme state, logging it, and
 * then asking the workspace detail helper to prefetch the dashboard web view with that same flag.
 */
package com.evernote

import android.content.Intent
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView

internal class DarkThemeConsumer(internal val evernote: Evernote) : io.reactivex.functions.Consumer<Boolean> {
    override fun accept(dayNightModeEnabled: Boolean) {
        recreateDarkModeActivity(dayNightModeEnabled)
    }

    // broadcast the dark theme change, then update the workspace dashboard
    private fun recreateDarkModeActivity(darkThemeEnabled :Boolean) {
        // The broadcast is sent before the prefetch, so it still goes out if obtaining or
        // prefetching the dashboard view throws.
        Evernote.appContext.sendBroadcast(Intent("com.evernote.util.darktheme.THEME_ACTION").apply {
            putExtra("ThemeChangeBroadcastReceiver.DARK_THEME", darkThemeEnabled)
        })

        Evernote.logger.log("DarkTheme is being updated :: $darkThemeEnabled", null)
        evernote.workspaceDetailHelper.prefetch(WorkspaceDashboardWebView.obtain(evernote), darkThemeEnabled)
    }
}
