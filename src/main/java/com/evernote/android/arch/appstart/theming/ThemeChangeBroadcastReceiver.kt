/*
 * Receives theme-change broadcasts and, when the intent carries the dark-theme extra, reads that
 * boolean and logs at INFO the process type the receiver was built with. ThemeProcessStartListener
 * creates one receiver for each process start.
 */
package com.evernote.android.arch.appstart.theming

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.evernote.android.arch.appstart.ProcessType
import logging.Logger2
import visibility.AppVisibility

/**
 * React to app theme changes
 */
class ThemeChangeBroadcastReceiver(
    private val processStart: ProcessType?,
    private val visibilityTracker: AppVisibility
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent and an intent without the extra are both ignored.
        if (intent != null && intent.hasExtra("ThemeChangeBroadcastReceiver.DARK_THEME")) {
            val isDarkTheme =
                intent.getBooleanExtra(
                    "ThemeChangeBroadcastReceiver.DARK_THEME",
                    false
                )

            if (Logger2.isEnabled(Log.INFO, null)) {
                Logger2.println(Log.INFO, null, null, "Current process $processStart")
            }
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
