/*
 * Runs a piece of work only once exact alarms may be scheduled. Below API 31, or when the
 * permission is already held, the work runs at once. Otherwise it opens the system's exact-alarm
 * settings screen for this package. It then registers a one-shot receiver for the permission-state
 * broadcast, which checks the permission again and runs the work only if it is now granted.
 */
package com.obnevio.utils

import android.app.Activity
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.provider.Settings
import logging.Logger2
object AlarmManagerUtils {
    /**
     * Runs [runnable] once exact alarms may be scheduled. On Android 12+ without that
     * permission, the system settings screen is opened and the runnable runs after the
     * permission state changes to granted.
     */
    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun runWhenExactAlarmAllowed(activity: Activity, runnable: Runnable) {
        if (Build.VERSION.SDK_INT < 31) {
            runnable.run()
            return
        }
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (alarmManager.canScheduleExactAlarms()) {
            runnable.run()
            return
        }
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
        // The package: URI points the settings screen at this app's own entry rather than a
        // general list.
        intent.data = Uri.parse("package:${activity.packageName}")
        activity.startActivity(intent)
        // The receiver is registered after the screen is launched and keeps activity, alarmManager
        // and runnable reachable until it fires.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (Build.VERSION.SDK_INT >= 31) {
                    val canScheduleExactAlarms =
                        alarmManager.canScheduleExactAlarms()
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "canScheduleExactAlarms: $canScheduleExactAlarms")
                    }
                    if (canScheduleExactAlarms) {
                        runnable.run()
                    }
                }
                // The receiver unregisters itself after the first broadcast, whether or not
                // permission was granted, so a denial means the runnable never runs.
                activity.unregisterReceiver(this)
            }
        }, IntentFilter("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"))
    }
}
